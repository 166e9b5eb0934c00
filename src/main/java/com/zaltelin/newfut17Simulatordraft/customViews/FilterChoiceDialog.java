/*
 * Holds the shared dialog of a single-choice filter: a subclass supplies the row names through
 * names() and reacts to a pick in onPick(index). build() stores the activity, the filter's text
 * field and its icon, then wires a RecyclerView to a ChoiceAdapter before creating the dialog. The
 * adapter calls names() on every count and bind, so the subclass's array must exist before the
 * list is laid out. A tap writes the row's name into the field, calls onPick with the same index,
 * then dismisses the dialog.
 */
package com.zaltelin.newfut17Simulatordraft.customViews;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zaltelin.newfut17Simulatordraft.MainActivity;
import com.zaltelin.newfut17Simulatordraft.R;

/**
 * The single-choice list of a search filter, shared by the position, nation, quality and club
 * pickers. The row whose name the filter's field shows is checked; picking a row shows its name in
 * the field, lets the picker store the filter and set the icon, and closes the dialog.
 */
abstract class FilterChoiceDialog {

    MainActivity activity;
    AlertDialog dialog;
    AutoResizeTextView field;
    ImageView icon;
    ChoiceAdapter adapter;

    AlertDialog build(MainActivity activity, AutoResizeTextView field, ImageView icon) {
        this.activity = activity;
        this.field = field;
        this.icon = icon;
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_filters_scroll, null);
        RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.recycler_view);
        adapter = new ChoiceAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity.getApplicationContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        dialog = new AlertDialog.Builder(activity).setView(dialogView).create();
        // Touching outside does not close the dialog, so the list is left by picking a row or
        // pressing back.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    abstract String[] names();

    abstract void onPick(int index);

    class ChoiceAdapter extends RecyclerView.Adapter<ChoiceAdapter.RowHolder> {

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.filters_scroll_row, parent, false));
        }

        @Override
        public void onBindViewHolder(final RowHolder holder, int position) {
            holder.nameText.setText(names()[position]);
            // A row is checked when its name equals the field's current text, so the field's text,
            // not a stored index, carries the previous choice between openings.
            holder.radioButton.setChecked(names()[position].equals(field.getText().toString()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, since a row's position can change after
                    // it was bound.
                    int index = holder.getAdapterPosition();
                    field.setText(names()[index]);
                    onPick(index);
                    // Dismissed only after onPick, which may still use activity, field and icon.
                    dialog.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return names().length;
        }

        class RowHolder extends RecyclerView.ViewHolder {

            TextView nameText;
            RadioButton radioButton;

            RowHolder(View view) {
                super(view);
                nameText = (TextView) view.findViewById(R.id.text);
                nameText.setTypeface(MainActivity.appTypeface);
                radioButton = (RadioButton) view.findViewById(R.id.radio_button);
            }
        }
    }
}

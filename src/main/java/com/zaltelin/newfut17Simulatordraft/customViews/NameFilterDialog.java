/*
 * Shows a short dialog with a text field and OK and Cancel buttons, used to set the name filter.
 * show inflates the layout and wires listeners through initViews, shows the dialog, sizes its
 * window, and forces the soft keyboard open. Both the keyboard's send action and a release inside
 * OK hide the keyboard and call applyName. applyName writes the text into FiltersDialog.nameField
 * and FiltersDialog.filters and then dismisses. Cancel hides the keyboard and dismisses without
 * touching the filters.
 */
package com.zaltelin.newfut17Simulatordraft.customViews;

import android.content.Context;
import android.graphics.Rect;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltelin.newfut17Simulatordraft.AppSettings;
import com.zaltelin.newfut17Simulatordraft.MainActivity;
import com.zaltelin.newfut17Simulatordraft.R;

public class NameFilterDialog {
    AlertDialog dialog;
    View dialogView;
    LayoutInflater inflater;
    AlertDialog.Builder builder;
    MainActivity activity;

    AutoResizeTextView okText;
    PercentRelativeLayout okButton;
    AutoResizeTextView cancelText;
    PercentRelativeLayout cancelButton;
    EditText editText;

    /**
     * Order matters here: the views exist only after inflation and initViews, and the window size
     * is set only after show().
     */
    public void show(MainActivity activity) {

        this.activity = activity;
        this.builder = new AlertDialog.Builder(activity);
        this.inflater = activity.getLayoutInflater();
        this.dialogView = inflater.inflate(R.layout.dialog_filters_name, null);
        initViews();

        builder.setView(dialogView);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Key events go to the activity's inner DialogKeyListener.
        dialog.setOnKeyListener(activity.new DialogKeyListener());

        dialog.show();

        // The window is set to full screen width and 20% of screen height, rounded. On a 1080×1920
        // screen it becomes 1080×384.
        dialog.getWindow().setLayout(AppSettings.screenWidth, (int) Math.round(AppSettings.screenHeight * 0.2));

        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard at once, without waiting for the user to tap the field.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        Runtime.getRuntime().gc();
    }

    private void initViews() {

        okText = (AutoResizeTextView) dialogView.findViewById(R.id.ok_text);
        okButton = (PercentRelativeLayout) dialogView.findViewById(R.id.ok_button);

        cancelText = (AutoResizeTextView) dialogView.findViewById(R.id.cancel_text);
        cancelButton = (PercentRelativeLayout) dialogView.findViewById(R.id.cancel_button);

        editText = (EditText) dialogView.findViewById(R.id.edit_text_field);

        okText.setTypeface(MainActivity.appTypeface);
        cancelText.setTypeface(MainActivity.appTypeface);
        editText.setTypeface(MainActivity.appTypeface);

        // Only IME_ACTION_SEND is handled. Any other action returns false, so the field's default
        // handling still runs.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    applyName(editText.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });
        okButton.setOnTouchListener(new OkButtonTouchListener());
        cancelButton.setOnTouchListener(new CancelButtonTouchListener());

    }

    /**
     * The display shows the text uppercased, or the placeholder when empty, while the filter map
     * keeps the text as typed. For "messi", the field shows "MESSI" and filters gets "messi". For
     * "", the placeholder is shown and "" is stored.
     */
    public void applyName(String name) {

        if (name.equals("")) {
            FiltersDialog.nameField.setText("SEARCH BY NAME");
        } else {
            FiltersDialog.nameField.setText(name.toUpperCase());
        }
        FiltersDialog.filters.put("name", name);
        dialog.dismiss();
    }

    /**
     * Highlights OK while the finger is inside the bounds recorded on press, and applies the name
     * only if the release lands inside them. Releasing outside just restores the colour. Every
     * case returns true, so this view keeps receiving the rest of the gesture.
     */
    private class OkButtonTouchListener implements View.OnTouchListener {
        Rect bounds;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            boolean isConsumed = false;

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    bounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    okButton.setBackgroundColor(activity.getResources().getColor(R.color.filters_light_gray));
                    isConsumed = true;
                    break;

                case MotionEvent.ACTION_UP:

                    // The bounds are in parent coordinates while the event is relative to the
                    // view, so the view's left and top are added. With a button at
                    // (100,50)-(300,150), a release at event (20,30) tests (120,80), which is
                    // inside.
                    if (bounds.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {

                        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        applyName(editText.getText().toString());
                    }
                    okButton.setBackgroundColor(activity.getResources().getColor(R.color.white));
                    isConsumed = true;
                    break;


                case MotionEvent.ACTION_MOVE:

                    if (!bounds.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {

                        okButton.setBackgroundColor(activity.getResources().getColor(R.color.white));
                    } else {

                        okButton.setBackgroundColor(activity.getResources().getColor(R.color.filters_light_gray));
                    }
                    isConsumed = true;
                    break;

            }
            return isConsumed;
        }
    }

    /**
     * Works like the OK listener, but a release inside only hides the keyboard and dismisses the
     * dialog, leaving the name filter as it was.
     */
    private class CancelButtonTouchListener implements View.OnTouchListener {
        Rect bounds;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            boolean isConsumed = false;

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    bounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    cancelButton.setBackgroundColor(activity.getResources().getColor(R.color.filters_light_gray));
                    isConsumed = true;
                    break;

                case MotionEvent.ACTION_UP:

                    if (bounds.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {

                        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        dialog.dismiss();
                    }
                    cancelButton.setBackgroundColor(activity.getResources().getColor(R.color.white));
                    isConsumed = true;
                    break;


                case MotionEvent.ACTION_MOVE:

                    if (!bounds.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {

                        cancelButton.setBackgroundColor(activity.getResources().getColor(R.color.white));
                    } else {

                        cancelButton.setBackgroundColor(activity.getResources().getColor(R.color.filters_light_gray));
                    }
                    isConsumed = true;
                    break;
            }
            return isConsumed;
        }
    }
}

/*
 * Asks the user for a name under which to save the current squad, prefilling the field with the
 * current date and time, and passes the name to one of two savers. show builds the dialog from a
 * layout, wires the views in initViews, displays the dialog at a size based on the screen, and
 * forces the soft keyboard open on the name field. The keyboard's send action and a release inside
 * the OK button both call saveSquad. saveSquad rejects an empty name with a toast, or else
 * dismisses the dialog and saves. Cancel only hides the keyboard and dismisses the dialog. Every
 * field is filled in by show, so saveSquad and the listeners need show to have run first.
 */
package com.zaltelin.newfut17Simulatordraft.customViews;

import android.content.Context;
import android.graphics.Rect;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltelin.newfut17Simulatordraft.AppSettings;
import com.zaltelin.newfut17Simulatordraft.DraftFragment;
import com.zaltelin.newfut17Simulatordraft.MainActivity;
import com.zaltelin.newfut17Simulatordraft.R;
import com.zaltelin.newfut17Simulatordraft.helpers.SquadSaver;
import com.zaltelin.newfut17Simulatordraft.helpers.SquadSaverAlt;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SquadNameDialog {

    /**
     * Shared state filled in by show: the listeners and saveSquad read activity, dialog and
     * editText from these fields.
     */
    MainActivity activity;
    AlertDialog dialog;
    AlertDialog.Builder builder;
    LayoutInflater inflater;
    View dialogView;

    AutoResizeTextView headerText, okText, cancelText;
    PercentRelativeLayout okButton, cancelButton;
    EditText editText;


    /**
     * Each call creates a new builder, view and dialog and replaces the earlier references. The
     * views are wired in initViews before setView, so the dialog appears already populated.
     */
    public void show(MainActivity thisActivity) {

        activity = thisActivity;
        builder = new AlertDialog.Builder(activity);
        inflater = activity.getLayoutInflater();
        dialogView = inflater.inflate(R.layout.dialog_squad_name, null);
        initViews();

        builder.setView(dialogView);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Key events on the dialog go to the activity's inner DialogKeyListener, which is created
        // against this activity instance.
        dialog.setOnKeyListener(activity.new DialogKeyListener());
        // For the window height set below: a screenHeight of 1920 gives 1920 * 0.40 = 768 pixels.
        dialog.show();


        //size the dialog: full dialog width, 40% of the screen height
        dialog.getWindow().setLayout(AppSettings.dialogWidth, (int) Math.round(AppSettings.screenHeight * 0.40));

        // The name field takes focus first so that the keyboard opened below types into it.
        editText.requestFocus();
        //show the keyboard automatically
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state, so it opens the keyboard only if it
        // is hidden at this point. SHOW_FORCED keeps the keyboard up until something hides it
        // explicitly, which is why both buttons call hideSoftInputFromWindow.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        Runtime.getRuntime().gc();
    }

    /**
     * The casts assume the layout declares these view types under these ids; a mismatch throws
     * ClassCastException. The date default means a user who just confirms still passes the empty
     * check in saveSquad.
     */
    private void initViews() {

        headerText = (AutoResizeTextView) dialogView.findViewById(R.id.header);
        okText = (AutoResizeTextView) dialogView.findViewById(R.id.ok_text);
        okButton = (PercentRelativeLayout) dialogView.findViewById(R.id.ok_button);
        cancelText = (AutoResizeTextView) dialogView.findViewById(R.id.cancel_text);
        cancelButton = (PercentRelativeLayout) dialogView.findViewById(R.id.cancel_button);
        editText = (EditText) dialogView.findViewById(R.id.edit_text_field);

        headerText.setTypeface(MainActivity.appTypeface);
        okText.setTypeface(MainActivity.appTypeface);
        cancelText.setTypeface(MainActivity.appTypeface);
        editText.setTypeface(MainActivity.appTypeface);

        //set the current date & time format as the EditText's default text
        editText.setText(new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date()));

        //a listener for the EditText to listen the keyboard's "send" button
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The method returns true only for IME_ACTION_SEND, which consumes that action;
                // any other action returns false so the text view's default handling still runs.
                boolean handled = false;

                //if the "Send" button is pressed
                if (actionId == EditorInfo.IME_ACTION_SEND) {

                    //save the draft !!!
                    saveSquad(editText.getText().toString());

                    handled = true;
                }
                return handled;
            }
        });


        // The buttons use raw touch listeners instead of click listeners so they can restyle on
        // press and as the finger drags out of and back into the button.
        okButton.setOnTouchListener(new OkTouchListener());
        cancelButton.setOnTouchListener(new CancelTouchListener());

    }

    /**
     * A null or "" title is rejected with a centred toast and the dialog stays open. Any other
     * string is saved, including one made only of spaces.
     */
    public void saveSquad(String squadTitle) {
        if (squadTitle == null || squadTitle.equals("")) {
            //show a toast if the squad title is empty
            Toast toast = Toast.makeText(activity, "   Squad name can't be empty   ", Toast.LENGTH_SHORT);
            TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
            // The message view is found by the platform id and is centred only if the toast layout
            // contains it.
            if (v != null) {
                v.setGravity(Gravity.CENTER);
            }
            toast.show();
        } else {
            // The dialog is dismissed before the save starts, so it closes no matter what the
            // saver does afterwards.
            dialog.dismiss();

            // The saver depends on the fragment now in the container. A DraftFragment uses
            // SquadSaver. Any other fragment, or an empty container where findFragmentById returns
            // null, uses SquadSaverAlt.
            if (activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DraftFragment) {
                SquadSaver saver = new SquadSaver(activity);
                saver.save(squadTitle);
            } else {
                SquadSaverAlt saver = new SquadSaverAlt(activity);
                saver.save(squadTitle);
            }


        }
    }


    /**
     * Handles press feedback by hand. ACTION_DOWN records the button's rectangle and highlights
     * it. ACTION_MOVE turns the highlight off and on as the finger leaves and re-enters. ACTION_UP
     * saves only on a release inside, then restores the idle colours.
     */
    private class OkTouchListener implements View.OnTouchListener {

        /**
         * Set again on each ACTION_DOWN; MOVE and UP read it, so they need a DOWN to have arrived
         * first.
         */
        Rect bounds;


        @Override
        public boolean onTouch(View view, MotionEvent event) {

            boolean handled = false;

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    bounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                    okButton.setBackgroundColor(activity.getResources().getColor(R.color.gold));
                    okText.setTextColor(activity.getResources().getColor(R.color.black_ea));
                    handled = true;
                    break;

                case MotionEvent.ACTION_UP:
                    // getX and getY are relative to the view, so adding getLeft and getTop moves
                    // them into the parent coordinates that bounds uses. Example: a button at left
                    // 100, top 50, sized 200x80, has bounds (100,50,300,130). A release at x 210
                    // maps to 310, which is outside, so nothing is saved.
                    if (bounds.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {

                        //hide the keyboard before dismissing the dialog
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                        // The save goes through saveSquad, so an empty name keeps the dialog open
                        // with the toast, the same as the keyboard's send action.
                        saveSquad(editText.getText().toString());

                    }
                    // The colours reset even after a save attempt, because an empty name leaves
                    // the dialog on screen.
                    okButton.setBackgroundColor(activity.getResources().getColor(R.color.black_ea));
                    okText.setTextColor(activity.getResources().getColor(R.color.white_ea));
                    handled = true;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // The colours are reapplied on every move event, not only when the finger
                    // crosses the edge.
                    if (!bounds.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                        okButton.setBackgroundColor(activity.getResources().getColor(R.color.black_ea));
                        okText.setTextColor(activity.getResources().getColor(R.color.white_ea));
                    } else {
                        okButton.setBackgroundColor(activity.getResources().getColor(R.color.gold));
                        okText.setTextColor(activity.getResources().getColor(R.color.black_ea));
                    }
                    handled = true;
                    break;

                default:
                    break;
            }

            return handled;
        }
    }

    /**
     * Tracks a press the same way as OkTouchListener, but a release inside only hides the keyboard
     * and dismisses the dialog; nothing is saved.
     */
    private class CancelTouchListener implements View.OnTouchListener {

        Rect bounds;


        @Override
        public boolean onTouch(View view, MotionEvent event) {

            boolean handled = false;

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    bounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                    cancelButton.setBackgroundColor(activity.getResources().getColor(R.color.gold));
                    cancelText.setTextColor(activity.getResources().getColor(R.color.black_ea));
                    handled = true;
                    break;

                case MotionEvent.ACTION_UP:
                    if (bounds.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {

                        //hide the keyboard before dismissing the dialog
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                        dialog.dismiss();
                    }
                    cancelButton.setBackgroundColor(activity.getResources().getColor(R.color.black_ea));
                    cancelText.setTextColor(activity.getResources().getColor(R.color.white_ea));
                    handled = true;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (!bounds.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                        cancelButton.setBackgroundColor(activity.getResources().getColor(R.color.black_ea));
                        cancelText.setTextColor(activity.getResources().getColor(R.color.white_ea));
                    } else {
                        cancelButton.setBackgroundColor(activity.getResources().getColor(R.color.gold));
                        cancelText.setTextColor(activity.getResources().getColor(R.color.black_ea));
                    }
                    handled = true;
                    break;

                default:
                    break;
            }

            return handled;
        }
    }

}

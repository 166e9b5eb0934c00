/*
 * Shows a waiting dialog with a progress bar that a touch outside does not close. The constructor
 * builds the whole dialog through init, so show only displays it and sizes its window. init is
 * public and rebuilds the views and dialog against the activity it is given. dialog and
 * progressBar are public fields that other classes can reach.
 */
package com.zaltelin.newfut17Simulatordraft.customViews;

import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.zaltelin.newfut17Simulatordraft.AppSettings;
import com.zaltelin.newfut17Simulatordraft.MainActivity;
import com.zaltelin.newfut17Simulatordraft.R;

public class WaitForDatabaseDialog {

    MainActivity activity;
    public AlertDialog dialog;
    AlertDialog.Builder builder;
    LayoutInflater inflater;
    View dialogView;

    AutoResizeTextView headerText, bodyText;
    public ProgressBar progressBar;


    public WaitForDatabaseDialog(MainActivity thisActivity) {
        init(thisActivity);
    }


    public void init(MainActivity thisActivity) {

        activity = thisActivity;
        builder = new AlertDialog.Builder(activity);
        inflater = activity.getLayoutInflater();
        dialogView = inflater.inflate(R.layout.dialog_wait_for_database, null);
        initViews();

        builder.setView(dialogView);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(activity.new DialogKeyListener());

        Runtime.getRuntime().gc();
    }


    private void initViews() {

        headerText = (AutoResizeTextView) dialogView.findViewById(R.id.header);
        bodyText = (AutoResizeTextView) dialogView.findViewById(R.id.warning_body_text);
        progressBar = (ProgressBar) dialogView.findViewById(R.id.progress_bar);

        headerText.setTypeface(MainActivity.appTypeface);
        bodyText.setTypeface(MainActivity.appTypeface);

    }


    /**
     * Example for the height set below: a screenHeight of 1280 gives 1280 * 0.40 = 512 pixels.
     */
    public void show() {

        dialog.show();

        //size the dialog: full dialog width, 40% of the screen height
        dialog.getWindow().setLayout(AppSettings.dialogWidth, (int) Math.round(AppSettings.screenHeight * 0.40));

        Log.i("blah", "showed WaitForDatabaseDialog");
    }
}

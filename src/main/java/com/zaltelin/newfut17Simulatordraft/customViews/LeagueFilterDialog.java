/*
 * Shows a list of leagues, built from two parallel static arrays of names and ids, and applies the
 * tapped league to the caller's views and to FiltersDialog's shared filter map. createDialog must
 * run first. It stores the target views, inflates the layout, builds the adapter and creates the
 * dialog that the row listener later dismisses. A row is drawn checked when its name equals
 * FiltersDialog.leagueField's text. selectedRow and selectedRadio are shared between the row
 * listener and the list's scroll listener, so a drag that starts on a row can undo that row's
 * pressed look. Choosing any league also resets the club display to "ANY" and clubId to -1.
 */
package com.zaltelin.newfut17Simulatordraft.customViews;

import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zaltelin.newfut17Simulatordraft.MainActivity;
import com.zaltelin.newfut17Simulatordraft.R;
import com.zaltelin.newfut17Simulatordraft.utils.ImageLoader;

public class LeagueFilterDialog {
    View dialogView;
    public AutoResizeTextView leagueText;
    public ImageView leagueImage;
    public AutoResizeTextView clubText;
    public ImageView clubImage;
    /**
     * Row pressed most recently, recorded on ACTION_DOWN so the scroll listener can restore its
     * white background.
     */
    public View selectedRow;
    /**
     * Radio standing for the current league choice. bindRow sets it when a row's name matches the
     * league field, and the row listener replaces it on release.
     */
    public RadioButton selectedRadio;
    AlertDialog dialog;
    AlertDialog.Builder builder;
    MainActivity activity;
    LayoutInflater inflater;
    ImageLoader helper;
    /**
     * Static, and replaced by a new adapter every time initViews runs.
     */
    public static LeaguesAdapter leagueAdapter;
    private RecyclerView recyclerView;
    /**
     * Paired by index with leagueNames: index 0 pairs -1 with "ANY", and index 1 pairs 13 with
     * "Premier League". Both arrays must keep the same length, because getItemCount uses
     * leagueNames.length and bindRow indexes both arrays.
     */
    public static int[] leagueIds = {-1, 13, 53, 31, 19, 16, 1, 56, 4, 19, 20, 31, 32, 335, 350, 17, 14, 60, 10, 322, 63, 351, 83, 341, 54, 53, 2118, 336, 308, 16, 39, 349, 13, 353, 189, 50, 67, 347, 68, 66, 41, 332};
    public static String[] leagueNames = {"ANY", "Premier League", "LaLiga Santander", "Calcio A", "Bundesliga", "Ligue 1", "Alka Superliga", "Allsvenskan", "Belgium Pro League", "Bundesliga", "Bundesliga 2", "Calcio A", "Calcio B", "Camp. Scotiabank", "Dawry Jameel", "Domino\u2019s Ligue 2", "EFL Championship", "EFL League One", "Eredivisie", "Finnliiga", "Hellas Liga", "Hyundai A-League", "K LEAGUE Classic", "LIGA Bancomer MX", "LaLiga 1 I 2 I 3", "LaLiga Santander", "Legends", "Liga Dimayor", "Liga NOS", "Ligue 1", "Major League Soccer", "Meiji Yasuda J1 League", "Premier League", "Primera Divisi\u00f3n", "Raiffeisen Super League", "Scottish Premiership", "Russian League", "South African FL", "S\u00fcper Lig", "T-Mobile Ekstraklasa", "Tippeligaen", "Ukrayina Liha"};


    /**
     * Builds the dialog and returns it unshown. activity must be stored before initViews, which
     * reads its application context. helper must exist before any row release, which loads images
     * through it.
     */
    public AlertDialog createDialog(MainActivity activity, AutoResizeTextView leagueText, ImageView leagueImage, AutoResizeTextView clubText, ImageView clubImage) {

        this.activity = activity;

        this.leagueText = leagueText;
        this.leagueImage = leagueImage;
        this.clubText = clubText;
        this.clubImage = clubImage;

        this.builder = new AlertDialog.Builder(activity);
        this.inflater = activity.getLayoutInflater();
        this.dialogView = inflater.inflate(R.layout.dialog_filters_scroll, null);
        initViews();

        this.helper = new ImageLoader(activity);

        builder.setView(dialogView);
        dialog = builder.create();
        // An outside tap does not close the dialog; releasing a row dismisses it.
        dialog.setCanceledOnTouchOutside(false);

        Runtime.getRuntime().gc();
        return dialog;
    }

    private void initViews() {

        recyclerView = (RecyclerView) dialogView.findViewById(R.id.recycler_view);
        recyclerView.setOnTouchListener(new LeagueScrollTouchListener());

        leagueAdapter = new LeaguesAdapter();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity.getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(leagueAdapter);
    }

    public class LeaguesAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRow(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            bindRow((LeagueViewHolder) holder, position);
        }

        public LeagueViewHolder createRow(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.filters_scroll_row, parent, false);
            v.setOnTouchListener(new LeagueRowTouchListener());
            return new LeagueViewHolder(v);
        }


        /**
         * Checks the radio only when the row's name equals the league field's text, and unchecks
         * it otherwise, because a recycled holder would keep the state of its earlier row. If the
         * field reads "Bundesliga", rows 4 and 9 both match, and selectedRadio ends up as
         * whichever was bound last.
         */
        public void bindRow(LeagueViewHolder holder, int position) {


            holder.nameText.setText(leagueNames[position]);
            holder.idText.setText(String.valueOf(leagueIds[position]));

            if (leagueNames[position].equals(FiltersDialog.leagueField.getText().toString())) {

                holder.radioButton.setChecked(true);
                selectedRadio = holder.radioButton;
            } else {
                holder.radioButton.setChecked(false);
            }
        }


        @Override
        public int getItemCount() {
            return leagueNames.length;
        }


        /**
         * On press, highlights the row and checks its radio. On release, restores the row, moves
         * the selection, copies the league to the caller's views and the filter map, resets the
         * club, and closes the dialog.
         */
        private class LeagueRowTouchListener implements View.OnTouchListener {
            Bitmap bitmap;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean isConsumed = false;

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        selectedRow = v; //This is used to set selected row bckg white
                        v.setBackgroundColor(activity.getResources().getColor(R.color.filters_light_gray));
                        ((RadioButton) v.findViewById(R.id.radio_button)).setChecked(true);
                        isConsumed = true;
                        break;

                    case MotionEvent.ACTION_UP:

                        v.setBackgroundColor(activity.getResources().getColor(R.color.white));

                        // Only a different, previously chosen radio is unchecked; the pressed one
                        // stays checked from ACTION_DOWN. When no row matched the field,
                        // selectedRadio is null and stays null.
                        if (selectedRadio != null && selectedRadio != v.findViewById(R.id.radio_button)) {
                            selectedRadio.setChecked(false);
                            selectedRadio = (RadioButton) v.findViewById(R.id.radio_button);
                        }

                        leagueText.setText(((AutoResizeTextView) v.findViewById(R.id.text)).getText());

                        // The "ANY" row always gets the default league icon instead of a loaded
                        // image.
                        if (((AutoResizeTextView) v.findViewById(R.id.text)).getText().toString().equals("ANY")) {

                            leagueImage.setImageResource(R.drawable.ic_filters_league);
                        } else {

                            // The image name is "league_" plus the row's id text. The "Premier
                            // League" row with id 13 asks for "league_13". A null result falls
                            // back to the default icon.
                            bitmap = helper.loadBitmap("", "league_" + ((TextView) v.findViewById(R.id.id)).getText(), "Leagues");
                            if (bitmap != null) {

                                leagueImage.setImageBitmap(bitmap);
                            } else {
                                leagueImage.setImageResource(R.drawable.ic_filters_league);
                            }
                        }
                        // Parses the row's id text back to an Integer, so the "ANY" row stores -1.
                        FiltersDialog.filters.put("leagueId", Integer.valueOf(((TextView) v.findViewById(R.id.id)).getText().toString()));

                        // Any league choice resets the club text, the club icon and clubId to -1.
                        clubText.setText("ANY");
                        clubImage.setImageResource(R.drawable.ic_filters_club);
                        FiltersDialog.filters.put("clubId", -1);

                        dialog.dismiss();
                        // The release is reported as not consumed, unlike the press.
                        isConsumed = false;
                        break;
                }
                return isConsumed;
            }
        }

        public class LeagueViewHolder extends RecyclerView.ViewHolder {

            public AutoResizeTextView nameText;
            public TextView idText;
            public RadioButton radioButton;


            public LeagueViewHolder(View view) {

                super(view);
                nameText = (AutoResizeTextView) view.findViewById(R.id.text);
                nameText.setTypeface(MainActivity.appTypeface);
                idText = (TextView) view.findViewById(R.id.id);
                radioButton = (RadioButton) view.findViewById(R.id.radio_button);
            }
        }


    }

    /**
     * Records Y on press. On a move more than 50 units away in Y, it whitens the last pressed row
     * and unchecks its radio unless that radio is the current selection. For example, a press at
     * y=200 and a move to y=260 gives |200-260| = 60 > 50, so the row is reset.
     */
    public class LeagueScrollTouchListener implements View.OnTouchListener {

        float startY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            boolean isConsumed = false;

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    startY = event.getY();
                    isConsumed = true;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(startY - event.getY()) > 50.0f) {

                        selectedRow.setBackgroundColor(activity.getResources().getColor(R.color.white));

                        if (selectedRadio != selectedRow.findViewById(R.id.radio_button)) {
                            ((RadioButton) selectedRow.findViewById(R.id.radio_button)).setChecked(false);
                        }
                    }
                    break;
            }
            return isConsumed;
        }
    }


}

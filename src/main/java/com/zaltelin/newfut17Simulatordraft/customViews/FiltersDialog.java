/*
 * Builds the player search dialog, where six filter rows each open a picker and record the choice
 * in the shared static filters map and in the row's label and icon. Reset writes the defaults
 * back, Back dismisses the dialog, and Search runs a background task. That task scans
 * PlayerDataSync.myPlayers against the filters and then shows either a toast or the results
 * dialog. createDialog must run first because it binds the views, builds the picker dialogs and
 * fills positionGroups, which the search reads. Every touch listener records the view's bounds on
 * press, highlights while the finger stays inside and acts on release only if the release is still
 * inside.
 */
package com.zaltelin.newfut17Simulatordraft.customViews;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltelin.newfut17Simulatordraft.AppSettings;
import com.zaltelin.newfut17Simulatordraft.MainActivity;
import com.zaltelin.newfut17Simulatordraft.R;
import com.zaltelin.newfut17Simulatordraft.SquadBuilderFragment;
import com.zaltelin.newfut17Simulatordraft.data.PlayerDataSync;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FiltersDialog {

    MainActivity activity;
    AlertDialog.Builder dialogBuilder;
    /**
     * Static so the back button listener can dismiss the dialog it belongs to.
     */
    public static AlertDialog dialog;
    LayoutInflater inflater;
    View dialogView;

    /**
     * The keys are name, position, nationId, leagueId, clubId and quality. resetFilters seeds them
     * with "", "ANY" or -1, and each of those means no restriction in filterPlayers. The ids are
     * stored as Integer, and the club row reads leagueId from here.
     */
    public static HashMap<String, Object> filters = new HashMap<>();
    /**
     * Maps a group name to its position codes. filterPlayers treats any position filter longer
     * than three characters as a key into this map.
     */
    HashMap<String, List<String>> positionGroups;
    AlertDialog positionDialog, nationDialog, leagueDialog, qualityDialog;
    /**
     * Replaced with a new list on every search; it is filled on the background thread and read in
     * showResult.
     */
    public static ArrayList<HashMap<String, Object>> results;

    PercentRelativeLayout nameRow, positionRow, nationRow, leagueRow, clubRow, qualityRow, resetButton, searchButton, backButton;
    ImageView backButtonIcon;
    /**
     * These are static and passed to the picker dialogs in createDialogs, so a picker can write
     * its choice back into the row it belongs to.
     */
    public static ImageView nameIcon, positionIcon, nationIcon, leagueIcon, clubIcon, qualityIcon;

    public static AutoResizeTextView filtersHeaderText, nameField, positionField, positionHint, nationField, nationHint, leagueField, leagueHint,
            clubField, clubHint, qualityField, qualityHint, resetButtonText, searchButtonText;


    /**
     * The order matters here. bindViews must come first because createDialogs hands the bound
     * field and icon views to the pickers. Touching outside the dialog does not close it, so only
     * the back button dismisses it.
     */
    public AlertDialog createDialog(MainActivity activity) {
        this.activity = activity;
        dialogBuilder = new AlertDialog.Builder(this.activity);
        inflater = activity.getLayoutInflater();
        // Inflated with no parent because the AlertDialog supplies the container through setView.
        dialogView = inflater.inflate(R.layout.dialog_filters, null);
        bindViews();
        createDialogs();
        initPositionGroups();
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        Runtime.getRuntime().gc();
        return dialog;
    }

    private void bindViews() {
        filtersHeaderText = (AutoResizeTextView) dialogView.findViewById(R.id.filters_header_text);

        nameField = (AutoResizeTextView) dialogView.findViewById(R.id.name_field);
        positionField = (AutoResizeTextView) dialogView.findViewById(R.id.position_field);
        positionHint = (AutoResizeTextView) dialogView.findViewById(R.id.position_hint);
        nationField = (AutoResizeTextView) dialogView.findViewById(R.id.nation_field);
        nationHint = (AutoResizeTextView) dialogView.findViewById(R.id.nation_hint);
        leagueField = (AutoResizeTextView) dialogView.findViewById(R.id.league_field);
        leagueHint = (AutoResizeTextView) dialogView.findViewById(R.id.league_hint);
        clubField = (AutoResizeTextView) dialogView.findViewById(R.id.club_field);
        clubHint = (AutoResizeTextView) dialogView.findViewById(R.id.club_hint);
        qualityField = (AutoResizeTextView) dialogView.findViewById(R.id.quality_field);
        qualityHint = (AutoResizeTextView) dialogView.findViewById(R.id.quality_hint);

        nameRow = (PercentRelativeLayout) dialogView.findViewById(R.id.name_row);
        positionRow = (PercentRelativeLayout) dialogView.findViewById(R.id.position_row);
        nationRow = (PercentRelativeLayout) dialogView.findViewById(R.id.nation_row);
        leagueRow = (PercentRelativeLayout) dialogView.findViewById(R.id.league_row);
        clubRow = (PercentRelativeLayout) dialogView.findViewById(R.id.club_row);
        qualityRow = (PercentRelativeLayout) dialogView.findViewById(R.id.quality_row);

        nameIcon = (ImageView) dialogView.findViewById(R.id.name_icon);
        positionIcon = (ImageView) dialogView.findViewById(R.id.position_icon);
        nationIcon = (ImageView) dialogView.findViewById(R.id.nation_icon);
        leagueIcon = (ImageView) dialogView.findViewById(R.id.league_icon);
        clubIcon = (ImageView) dialogView.findViewById(R.id.club_icon);
        qualityIcon = (ImageView) dialogView.findViewById(R.id.quality_icon);

        resetButton = (PercentRelativeLayout) dialogView.findViewById(R.id.reset_button);
        searchButton = (PercentRelativeLayout) dialogView.findViewById(R.id.search_button);

        resetButtonText = (AutoResizeTextView) dialogView.findViewById(R.id.reset_button_text);
        searchButtonText = (AutoResizeTextView) dialogView.findViewById(R.id.search_button_text);

        backButton = (PercentRelativeLayout) dialogView.findViewById(R.id.back_button);
        backButtonIcon = (ImageView) dialogView.findViewById(R.id.back_button_icon);
        // The back button is wired here along with the other rows and buttons, so every listener
        // exists as soon as the views are bound.
        backButton.setOnTouchListener(new BackButtonTouchListener());

        filtersHeaderText.setTypeface(MainActivity.appTypeface);

        nameField.setTypeface(MainActivity.appTypeface);
        positionField.setTypeface(MainActivity.appTypeface);
        positionHint.setTypeface(MainActivity.appTypeface);
        nationField.setTypeface(MainActivity.appTypeface);
        nationHint.setTypeface(MainActivity.appTypeface);
        leagueField.setTypeface(MainActivity.appTypeface);
        leagueHint.setTypeface(MainActivity.appTypeface);
        clubField.setTypeface(MainActivity.appTypeface);
        clubHint.setTypeface(MainActivity.appTypeface);
        qualityField.setTypeface(MainActivity.appTypeface);
        qualityHint.setTypeface(MainActivity.appTypeface);

        resetButtonText.setTypeface(MainActivity.appTypeface);
        searchButtonText.setTypeface(MainActivity.appTypeface);

        // There is one listener instance per row, and its key decides which picker opens on
        // release.
        nameRow.setOnTouchListener(new FilterRowTouchListener("NAME"));
        positionRow.setOnTouchListener(new FilterRowTouchListener("POSITION"));
        nationRow.setOnTouchListener(new FilterRowTouchListener("NATION"));
        leagueRow.setOnTouchListener(new FilterRowTouchListener("LEAGUE"));
        clubRow.setOnTouchListener(new FilterRowTouchListener("CLUB"));
        qualityRow.setOnTouchListener(new FilterRowTouchListener("QUALITY"));

        resetButton.setOnTouchListener(new ResetButtonTouchListener());
        searchButton.setOnTouchListener(new SearchButtonTouchListener());

        // Runs last because it writes to the field and icon views bound above. It also seeds the
        // filters map, so a search never meets a missing key.
        resetFilters();
    }

    private void createDialogs() {
        // Each picker gets the field and icon it updates. The league picker also receives the club
        // field and icon.
        positionDialog = new PositionFilterDialog().createDialog(activity, positionField, positionIcon);
        nationDialog = new NationFilterDialog().createDialog(activity, nationField, nationIcon);
        leagueDialog = new LeagueFilterDialog().createDialog(activity, leagueField, leagueIcon, clubField, clubIcon);
        qualityDialog = new QualityFilterDialog().createDialog(activity, qualityField, qualityIcon);
    }

    /**
     * Position codes grouped by role. For example, a player whose position is "CDM" passes the
     * "MIDFIELDERS" filter.
     */
    private void initPositionGroups() {

        positionGroups = new HashMap<>();
        positionGroups.put("DEFENDERS", Arrays.asList("LWB", "LB", "CB", "RB", "RWB"));
        positionGroups.put("MIDFIELDERS", Arrays.asList("CAM", "LM", "CM", "RM", "CDM"));
        positionGroups.put("ATTACKERS", Arrays.asList("ST", "LW", "RW", "CF"));
    }

    /**
     * Handles press feedback for one filter row and opens the picker that matches filterKey when a
     * tap completes.
     */
    private class FilterRowTouchListener implements View.OnTouchListener{

        Rect bounds;
        String filterKey;

        public FilterRowTouchListener(String filterKey) {
            this.filterKey = filterKey;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Bounds are in the parent's coordinates, while event coordinates are relative
                    // to the view, so later checks add the view's left and top. For example, a row
                    // at left 20 and top 300 touched at (15, 10) is tested at (35, 310), which is
                    // inside.
                    bounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                    view.setBackgroundColor(activity.getResources().getColor(R.color.gold));
                    return true;
                case MotionEvent.ACTION_UP:
                    // The picker opens only if the finger is released over the row, so sliding off
                    // before lifting cancels the tap.
                    if (bounds.contains(view.getLeft() + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY())) {
                        switch (filterKey) {
                            case "NAME":
                                new NameFilterDialog().show(activity);
                                break;
                            case "POSITION":
                                // Refreshes every item in the picker's list before it is shown.
                                PositionFilterDialog.positionAdapter.notifyItemRangeChanged(0, PositionFilterDialog.positionNames.length);
                                positionDialog.show();
                                // The width comes from AppSettings and the height is 98% of the
                                // screen height. For example, 1920 gives 1881.6, which rounds to
                                // 1882.
                                positionDialog.getWindow().setLayout(AppSettings.dialogWidth, (int) Math.round(AppSettings.screenHeight * 0.98));
                                break;
                            case "NATION":
                                NationFilterDialog.nationAdapter.notifyItemRangeChanged(0, NationFilterDialog.nationNames.length);
                                nationDialog.show();
                                nationDialog.getWindow().setLayout(AppSettings.dialogWidth, (int) Math.round(AppSettings.screenHeight * 0.98));
                                break;
                            case "LEAGUE":
                                LeagueFilterDialog.leagueAdapter.notifyItemRangeChanged(0, LeagueFilterDialog.leagueNames.length);
                                leagueDialog.show();
                                leagueDialog.getWindow().setLayout(AppSettings.dialogWidth, (int) Math.round(AppSettings.screenHeight * 0.98));
                                break;
                            case "CLUB":
                                // A club can only be picked within a league. While the league
                                // label still reads "ANY", a centred toast asks for a league
                                // first. Otherwise the chosen leagueId (an Integer in filters) is
                                // passed to the club picker.
                                if (leagueField.getText().toString().equals("ANY")) {
                                    Toast toast = Toast.makeText(activity, "   Choose the League first   ", Toast.LENGTH_SHORT);
                                    // The toast's message TextView is looked up by
                                    // android.R.id.message so its text can be centred, and the
                                    // null check skips centring when it is absent.
                                    TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
                                    if (v != null) v.setGravity(Gravity.CENTER);
                                    toast.show();
                                } else {
                                    new ClubPickerDialog().show(activity, clubField, clubIcon, (Integer) filters.get("leagueId"));
                                }
                                break;
                            case "QUALITY":
                                qualityDialog.show();
                                // The quality picker keeps the fixed width but wraps its height to
                                // its content.
                                qualityDialog.getWindow().setLayout(AppSettings.dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                                break;
                        }
                    }
                    // The highlight is cleared on every release, whether or not the picker opened.
                    view.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                    return true;
                // While the finger moves, the highlight follows whether it is still inside the
                // bounds recorded on press.
                case MotionEvent.ACTION_MOVE:
                    if (!bounds.contains(view.getLeft() + (int)motionEvent.getX(),
                            view.getTop() + (int)motionEvent.getY())) {
                        view.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                    } else {
                        view.setBackgroundColor(activity.getResources().getColor(R.color.gold));
                    }
                    return true;
            }
            // Any action not handled above is left unconsumed.
            return false;
        }
    }

    /**
     * Reset uses the same press pattern as the filter rows, but shows feedback by dimming its
     * label text instead of a background.
     */
    private class ResetButtonTouchListener implements View.OnTouchListener{

        Rect bounds;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    bounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                    // The ARGB string has alpha 7f, about half opacity, which shows the text as
                    // pressed.
                    resetButtonText.setTextColor(Color.parseColor("#7fbebfc1"));
                    return true;
                case MotionEvent.ACTION_UP:
                    if (bounds.contains(view.getLeft() + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY())) {
                        // Runs only for a release inside the button, and restores every filter at
                        // once.
                        resetFilters();
                    }
                    resetButtonText.setTextColor(activity.getResources().getColor(R.color.filters_light_gray));
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!bounds.contains(view.getLeft() + (int)motionEvent.getX(),
                            view.getTop() + (int)motionEvent.getY())) {
                        resetButtonText.setTextColor(activity.getResources().getColor(R.color.filters_light_gray));
                    } else {
                        resetButtonText.setTextColor(Color.parseColor("#7fbebfc1"));
                    }
                    return true;
            }
            return false;
        }
    }

    /**
     * Restores both the values the search reads and the labels and icons the user sees, so the two
     * always stay in step.
     */
    private void resetFilters() {
        filters.put("name", "");
        filters.put("position", "ANY");
        filters.put("nationId", -1);
        filters.put("leagueId", -1);
        filters.put("clubId", -1);
        filters.put("quality", "ANY");

        // The name row shows a prompt rather than "ANY", while its stored value is the empty
        // string.
        nameField.setText("SEARCH BY NAME");
        positionField.setText("ANY");
        nationField.setText("ANY");
        leagueField.setText("ANY");
        clubField.setText("ANY");
        qualityField.setText("ANY");

        positionIcon.setImageResource(R.drawable.ic_filters_all_players);
        nationIcon.setImageResource(R.drawable.ic_filters_nation);
        leagueIcon.setImageResource(R.drawable.ic_filters_league);
        clubIcon.setImageResource(R.drawable.ic_filters_club);
        qualityIcon.setImageResource(R.drawable.ic_filters_quality);
    }

    /**
     * Search follows the same press pattern and starts a search on a completed tap.
     */
    private class SearchButtonTouchListener implements View.OnTouchListener{

        Rect bounds;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    bounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                    searchButtonText.setTextColor(Color.parseColor("#7fe3cf80"));
                    return true;
                case MotionEvent.ACTION_UP:
                    if (bounds.contains(view.getLeft() + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY())) {
                        // A new task is created for each tap because an AsyncTask instance can be
                        // executed only once.
                        new PlayerSearchTask().execute();
                    }
                    searchButtonText.setTextColor(activity.getResources().getColor(R.color.simdraft_gold));
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!bounds.contains(view.getLeft() + (int)motionEvent.getX(),
                            view.getTop() + (int)motionEvent.getY())) {
                        searchButtonText.setTextColor(activity.getResources().getColor(R.color.simdraft_gold));
                    } else {
                        searchButtonText.setTextColor(Color.parseColor("#7fe3cf80"));
                    }
                    return true;
            }
            return false;
        }
    }

    /**
     * Back tints its icon gold while pressed and dismisses the dialog on a completed tap.
     */
    private class BackButtonTouchListener implements View.OnTouchListener{

        Rect bounds;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    bounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                    backButtonIcon.setColorFilter(activity.getResources().getColor(R.color.gold));
                    return true;
                case MotionEvent.ACTION_UP:
                    // The tint is cleared before the bounds check, so it resets even when the
                    // finger is released outside.
                    backButtonIcon.setColorFilter(activity.getResources().getColor(R.color.filters_light_gray));
                    if (bounds.contains(view.getLeft() + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY())) {
                        // Closing the dialog marks the selected card's base id as used again
                        if (SquadBuilderFragment.selectedCard.getBaseId() != -1)
                            SquadBuilderFragment.usedBaseIds.add(SquadBuilderFragment.selectedCard.getBaseId());
                        dialog.dismiss();
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!bounds.contains(view.getLeft() + (int)motionEvent.getX(),
                            view.getTop() + (int)motionEvent.getY())) {
                        backButtonIcon.setColorFilter(activity.getResources().getColor(R.color.filters_light_gray));
                    } else {
                        backButtonIcon.setColorFilter(activity.getResources().getColor(R.color.gold));
                    }
                    return true;
            }
            return false;
        }
    }

    /**
     * Filters the player list off the UI thread. doInBackground fills the static results list, and
     * onPostExecute runs showResult on the UI thread. The returned string is passed through, but
     * showResult decides by the size of results alone.
     */
    private class PlayerSearchTask extends AsyncTask<String, Integer, String> {

        String nameFilter, positionFilter, qualityFilter;
        int nationFilter, leagueFilter, clubFilter;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            return filterPlayers(params);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        protected String filterPlayers(String... params) {

            // A fresh list on each run, so results from an earlier search never carry over.
            results = new ArrayList<>();

            // With no players, the filters are not read and results stays empty, which leads to
            // the "No players found" toast.
            if (!PlayerDataSync.myPlayers.isEmpty()) {

                // The filter values are read once before the loop. The name is lowercased so the
                // substring match below ignores case.
                nameFilter = filters.get("name").toString().toLowerCase();
                positionFilter = filters.get("position").toString();
                // The filters map holds Integer ids, while player maps hold Long values that toInt
                // narrows before comparing.
                nationFilter = (Integer) filters.get("nationId");
                leagueFilter = (Integer) filters.get("leagueId");
                clubFilter = (Integer) filters.get("clubId");
                qualityFilter = filters.get("quality").toString();

                if (PlayerDataSync.myPlayers != null) {
                    for (HashMap<String, Object> player : PlayerDataSync.myPlayers) {

                        // A player is kept only if every test passes. Position passes on "ANY", on
                        // an exact code match, or on a group name such as "DEFENDERS" that
                        // contains the player's code. Each id passes on -1 or an exact match.
                        // Quality "SILVER" accepts silver and rare_silver, "GOLD" accepts gold and
                        // rare_gold, and "SPECIAL" accepts any other colour. The name passes when
                        // empty or when it is a substring, so "son" matches "Jackson". Players
                        // whose baseId is already in usedBaseIds are always left out.
                        if ((positionFilter.equals("ANY") || player.get("position").toString().equals(positionFilter) || (positionFilter.length() > 3 && positionGroups.get(positionFilter).contains(player.get("position").toString())))
                                && (nationFilter == -1 || toInt(player.get("nationId")) == nationFilter)
                                && (leagueFilter == -1 || toInt(player.get("leagueId")) == leagueFilter)
                                && (clubFilter == -1 || toInt(player.get("clubId")) == clubFilter)
                                && (qualityFilter.equals("ANY")
                                || qualityFilter.equals("SILVER") && (player.get("color").toString().equals("rare_silver") || player.get("color").toString().equals("silver"))
                                || qualityFilter.equals("GOLD") && (player.get("color").toString().equals("rare_gold") || player.get("color").toString().equals("gold"))
                                || qualityFilter.equals("SPECIAL") && (!player.get("color").toString().equals("rare_silver") && !player.get("color").toString().equals("silver") && !player.get("color").toString().equals("rare_gold") && !player.get("color").toString().equals("gold")))
                                && (nameFilter.equals("") || player.get("name").toString().toLowerCase().contains(nameFilter))
                                && !SquadBuilderFragment.usedBaseIds.contains(((Long) player.get("baseId")).intValue()))

                        {
                            results.add(player);
                        }
                    }
                } else {
                    for (HashMap<String, Object> player : PlayerDataSync.myPlayers) {

                        if ((positionFilter.equals("ANY") || player.get("position").toString().equals(positionFilter)
                                || (positionFilter.length() > 3 && positionGroups.get(positionFilter).contains(player.get("position").toString())))
                                && (nationFilter == -1 || toInt(player.get("nationId")) == nationFilter)
                                && (leagueFilter == -1 || toInt(player.get("leagueId")) == leagueFilter)
                                && (clubFilter == -1 || toInt(player.get("clubId")) == clubFilter)
                                && (qualityFilter.equals("ANY")
                                || qualityFilter.equals("SILVER") && (player.get("color").toString().equals("rare_silver") || player.get("color").toString().equals("silver"))
                                || qualityFilter.equals("GOLD") && (player.get("color").toString().equals("rare_gold") || player.get("color").toString().equals("gold"))
                                || qualityFilter.equals("SPECIAL") && (!player.get("color").toString().equals("rare_silver") && !player.get("color").toString().equals("silver") && !player.get("color").toString().equals("rare_gold") && !player.get("color").toString().equals("gold")))
                                && (nameFilter.equals("") || player.get("name").toString().toLowerCase().contains(nameFilter))
                                && !SquadBuilderFragment.usedBaseIds.contains(((Long) player.get("baseId")).intValue())) {
                            results.add(player);
                        }
                    }
                }
            }

            // The returned value is constant; the outcome of the search lives in results.
            return "Done";
        }

        /**
         * Expects the map value to be a Long and narrows it to int for the comparisons against the
         * Integer filter ids.
         */
        private int toInt(Object value) {
            return ((Long) value).intValue();
        }

        /**
         * An empty results list gives a centred toast, and any match opens the results dialog
         * instead.
         */
        protected void showResult(String result) {
            if (results.size() == 0) {
                Toast toast = Toast.makeText(activity, "   No players found   ", Toast.LENGTH_SHORT);
                TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
                if (v != null) v.setGravity(Gravity.CENTER);
                toast.show();
            } else {
                new PlayersFilterDialog().show(activity);
            }
        }

    }
}

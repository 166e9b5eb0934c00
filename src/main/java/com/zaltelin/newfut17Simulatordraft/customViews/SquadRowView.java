/*
 * Represents one saved squad as a list row. The row inflates its layout into itself, shows the
 * squad name and total rating, and holds the team rating, chemistry, formation and player maps for
 * a detail screen to read back. The owner fills the row through the setters. A click highlights
 * the row and stores it in AppSettings.selectedSquadRow. It then asks the activity to open the
 * saved-draft screen if the current fragment is MyDraftsFragment, or the saved-squad screen
 * otherwise.
 */
package com.zaltelin.newfut17Simulatordraft.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltelin.newfut17Simulatordraft.AppSettings;
import com.zaltelin.newfut17Simulatordraft.MainActivity;
import com.zaltelin.newfut17Simulatordraft.MyDraftsFragment;
import com.zaltelin.newfut17Simulatordraft.R;

import java.util.HashMap;
import java.util.List;

public class SquadRowView extends LinearLayout {

    MainActivity activity;

    int squadId;
    String squadName;
    String squadRating;
    String squadChemistry;
    String squadFormation;

    List<HashMap<String, Object>> players;

    AutoResizeTextView nameView, ratingView;


    public SquadRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast requires the row to be created with a MainActivity context; any other context
        // throws ClassCastException.
        activity = (MainActivity) context;
        // Inflating with this as the root attaches the layout's views as children, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.squads_row, this);

        nameView = (AutoResizeTextView) findViewById(R.id.squad_name);
        ratingView = (AutoResizeTextView) findViewById(R.id.squad_team_rating);

        nameView.setTypeface(MainActivity.appTypeface);
        ratingView.setTypeface(MainActivity.appTypeface);

        setOnClickListener(new RowClickListener());
    }


    /**
     * Overridden together with getId so that the row's id holds the squad id; super.setId is not
     * called.
     */
    @Override
    public void setId(int id) {
        this.squadId = id;
    }

    public void setSquadName(String squadName) {
        this.squadName = squadName;
        nameView.setText(squadName);
    }

    /**
     * This value is only displayed, not stored. The team rating below is the opposite: it is
     * stored but never displayed.
     */
    public void setSquadTotalRating(String squadTotalRating) {
        ratingView.setText(squadTotalRating);
    }

    public void setSquadTeamRating(String squadTeamRating) {
        this.squadRating = squadTeamRating;
    }

    public void setSquadChemistry(String chemistry) {
        this.squadChemistry = chemistry;
    }

    public void setSquadFormation(String squadFormation) {
        this.squadFormation = squadFormation;
    }

    /**
     * Keeps the reference it is given, so later changes to that list show through getPlayers.
     */
    public void setPlayers(List<HashMap<String, Object>> players) {
        this.players = players;

    }


    @Override
    public int getId() {
        return this.squadId;
    }

    public String getFormation() {
        return squadFormation;
    }

    public String getSquadRating() {
        return squadRating;
    }

    public String getSquadChemistry() {
        return squadChemistry;
    }

    public List<HashMap<String, Object>> getPlayers() {
        return players;
    }


    private class RowClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // The click highlight is set here and nothing in this class resets it.
            view.setBackgroundColor(activity.getResources().getColor(R.color.black_ea));
            nameView.setTextColor(activity.getResources().getColor(R.color.gold));
            ratingView.setTextColor(activity.getResources().getColor(R.color.gold));


            //remember the clicked row for the fragment that shows it
            AppSettings.selectedSquadRow = SquadRowView.this;


            // Any fragment other than MyDraftsFragment, including an empty container, leads to the
            // saved-squad screen.
            if (activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MyDraftsFragment) {
                //and call the SavedDraftFragment !!!
                activity.openFragment("SAVED_DRAFT_FRAGMENT");
            } else {
                //and call the SavedSquadFragment !!!
                activity.openFragment("SAVED_SQUAD_FRAGMENT");
            }

        }
    }
}

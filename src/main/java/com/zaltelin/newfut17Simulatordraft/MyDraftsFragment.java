/*
 * Lists the saved draft squads, one SquadRowView per squad, and keeps DRAFTS_SCORE in default
 * SharedPreferences at the best total rating seen. The squads come from a Java-serialized list of
 * maps in the app's private "data" directory; loadSquads fills the squads field, and onCreateView
 * then builds rows from it and writes the score. It reuses the squads layout and calls
 * MainActivity.onMySquadsOpened, and it builds a new view on every onCreateView.
 */
package com.zaltelin.newfut17Simulatordraft;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltelin.newfut17Simulatordraft.customViews.SquadRowView;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyDraftsFragment extends android.support.v4.app.Fragment  {

    View rootView;

    LinearLayout scrollviewLinearLayout;

    /**
     * Each map carries the keys read below: "id", "squad_name", "squad_team_rating",
     * "squad_chemistry", "squad_formation" and "players"; it stays null when loading fails.
     */
    ArrayList<HashMap<String,Object>> squads;
    SquadRowView squadView;
    int squadItemHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_squads, container, false);
        ((MainActivity) getActivity()).onMySquadsOpened();
        scrollviewLinearLayout = (LinearLayout) rootView.findViewById(R.id.scrollview_linear_layout);
        // Converts 50 dp to pixels, rounding to nearest: at density 2.0 this is (int) 100.5 = 100,
        // at 1.5 it is (int) 75.5 = 75.
        squadItemHeight = (int) (50 * getContext().getResources().getDisplayMetrics().density + 0.5f);
        loadSquads();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        // Starts from the stored score, so the saved value can only grow here; with a stored 150
        // and squads rated 80+70 and 85+90, it becomes 175.
        int draftsScore = prefs.getInt("DRAFTS_SCORE", 0);

        if(squads != null) {
            for(HashMap<String,Object> squad : squads) {
                // Ratings are stored as objects and parsed via toString, so they must hold decimal
                // integer text or parseInt throws.
                int teamRating = Integer.parseInt(squad.get("squad_team_rating").toString());
                int chemistryRating = Integer.parseInt(squad.get("squad_chemistry").toString());
                int totalRating = teamRating + chemistryRating;
                draftsScore = totalRating > draftsScore ? totalRating : draftsScore;
                squadView = new SquadRowView(getActivity(), null);
                squadView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, squadItemHeight));
                // The map's "id" value must be an Integer for this cast to work.
                squadView.setId((Integer) squad.get("id"));
                squadView.setSquadName(squad.get("squad_name").toString());
                squadView.setSquadTotalRating(String.valueOf(totalRating));
                squadView.setSquadTeamRating(String.valueOf(teamRating));
                squadView.setSquadChemistry(String.valueOf(chemistryRating));
                squadView.setSquadFormation(squad.get("squad_formation").toString());
                squadView.setPlayers((List) squad.get("players"));
                scrollviewLinearLayout.addView(squadView);
            }
        }
        // Written even when no squads loaded, in which case the stored value is put back
        // unchanged.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("DRAFTS_SCORE", draftsScore);
        editor.apply();
        return rootView;
    }

    /**
     * Reads the whole "saved_squads" file into the squads field; on any exception, such as a
     * missing file or a content mismatch, it logs, shows a centred toast and leaves squads as it
     * was.
     */
    @SuppressWarnings("unchecked")
    public void loadSquads() {
        File file = new File(getActivity().getDir("data", Context.MODE_PRIVATE), "saved_squads");
        try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file))) {
            squads = (ArrayList<HashMap<String,Object>>) ois.readObject();
            ois.close();
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            Log.i("blah", "Error during loading from local storage." + e.getMessage());
            Toast toast = Toast.makeText(getActivity(), "   You don't have any saved squads   ", Toast.LENGTH_SHORT);
            TextView toastMessage = (TextView) toast.getView().findViewById(android.R.id.message);
            if( toastMessage != null) toastMessage.setGravity(Gravity.CENTER);
            toast.show();
        }
    }
}

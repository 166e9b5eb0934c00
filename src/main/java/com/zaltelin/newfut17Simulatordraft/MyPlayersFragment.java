/*
 * Shows the player's own players in a RecyclerView through PlayersAdapter and records their count
 * as PLAYERS_SCORE, which the club menu shows as its total. The root view and adapter are built
 * once and kept; onDestroyView detaches the root view so later onCreateView calls can return it
 * again. The counts come from the static lists in PlayerDataSync, read on every onCreateView.
 */
package com.zaltelin.newfut17Simulatordraft;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltelin.newfut17Simulatordraft.data.PlayerDataSync;
import com.zaltelin.newfut17Simulatordraft.adapters.PlayersAdapter;

public class MyPlayersFragment extends android.support.v4.app.Fragment {

    View rootView;
    /**
     * Static, so other code can reach the adapter through the class; it is replaced only when the
     * root view is built for the first time.
     */
    public static PlayersAdapter playersAdapter;

    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_players, container, false);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            playersAdapter = new PlayersAdapter();
            // Uses the application context so the layout manager does not hold the activity.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(playersAdapter);
        }

        ((MainActivity) getActivity()).onMyPlayersOpened();
        Log.i("blah", "MY PLAYERS: " + PlayerDataSync.myPlayers.size() + ", MY IDS: " + PlayerDataSync.myPlayerIds.size() + ", ALL: " + PlayerDataSync.allPlayers.size() + ", LEGENDS: " + PlayerDataSync.legends.size());
        if(PlayerDataSync.myPlayers != null) {
            // Updates the header shared through MainActivity and saves the count; for example 23
            // owned players show "Players: 23" and store 23.
            MainActivity.headerText.setText("Players: " + PlayerDataSync.myPlayers.size());
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            editor.putInt("PLAYERS_SCORE", PlayerDataSync.myPlayers.size());
            editor.apply();
        }

        // Shows a centred toast when the list is empty, after the empty count has already been
        // saved.
        if(PlayerDataSync.myPlayers.isEmpty()) {
            Toast toast = Toast.makeText(getActivity(), "   You don't have any players   ", Toast.LENGTH_SHORT);
            TextView toastMessage = (TextView) toast.getView().findViewById(android.R.id.message);
            if( toastMessage != null) toastMessage.setGravity(Gravity.CENTER);
            toast.show();
        }
        return rootView;
    }

    /**
     * Removes the kept root view from its old container so the next onCreateView can return it
     * without it already having a parent.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
    }
}

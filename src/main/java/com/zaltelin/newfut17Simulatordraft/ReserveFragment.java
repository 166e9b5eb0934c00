/*
 * Shows one saved squad, AppSettings.selectedSquadRow, on a pitch in its saved formation, and puts
 * its rating and chemistry into the activity's header. The view is built again on each show.
 * backFragment and share are the points where SubsFragment changes the back target and the
 * screenshot kind.
 */
package com.zaltelin.newfut17Simulatordraft;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltelin.newfut17Simulatordraft.customViews.AutoResizeTextView;
import com.zaltelin.newfut17Simulatordraft.customViews.CustomCard;
import com.zaltelin.newfut17Simulatordraft.customViews.SquadRowView;
import com.zaltelin.newfut17Simulatordraft.helpers.FormationSelector;
import com.zaltelin.newfut17Simulatordraft.helpers.ScreenshotHelper;

import java.util.HashMap;
import java.util.List;

/**
 * A saved draft (AppSettings.selectedSquadRow) on a pitch, its rating and chemistry in the
 * header. topLeftButton goes back to the list, topRightButton shares it.
 */
public class ReserveFragment extends Fragment {

    View rootView;
    public AutoResizeTextView topLeftButton, topRightButton, bottomRightSign, bottomLeftSign;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_saved_squad, container, false);
        topLeftButton = (AutoResizeTextView) rootView.findViewById(R.id.top_left_button);
        topRightButton = (AutoResizeTextView) rootView.findViewById(R.id.top_right_button);
        bottomRightSign = (AutoResizeTextView) rootView.findViewById(R.id.bottom_right_sign_zaltelin);
        bottomLeftSign = (AutoResizeTextView) rootView.findViewById(R.id.bottom_left_sign_squad);
        topLeftButton.setTypeface(MainActivity.appTypeface);
        topRightButton.setTypeface(MainActivity.appTypeface);

        // selectedSquadRow must be set before this screen opens. Its player list must hold at
        // least one entry for each card id, matched by index.
        SquadRowView squad = AppSettings.selectedSquadRow;
        new FormationSelector((MainActivity) getActivity()).applyFormation(rootView, squad.getFormation());
        List<HashMap<String, Object>> players = squad.getPlayers();
        for (int i = 0; i < FormationSelector.CARD_IDS.length; i++) {
            ((CustomCard) rootView.findViewById(FormationSelector.CARD_IDS[i])).setCardFromPlayer(players.get(i));
        }

        ((MainActivity) getActivity()).showHeader();
        MainActivity.ratingText.setText(squad.getSquadRating());
        // The saved rating is a string and must parse as a whole number for the progress bar.
        MainActivity.ratingProgress.setProgress(Integer.parseInt(squad.getSquadRating()));
        MainActivity.chemistryText.setText(squad.getSquadChemistry());

        topLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).openFragment(backFragment());
            }
        });
        topRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(new ScreenshotHelper((MainActivity) getActivity()));
            }
        });
        return rootView;
    }

    /**
     * The saved-draft list. SubsFragment returns My Squads instead.
     */
    String backFragment() {
        return "MY_DRAFTS_FRAGMENT";
    }

    /**
     * Shares the pitch screenshot. SubsFragment shares the squad and bench screenshot instead.
     */
    void share(ScreenshotHelper helper) {
        helper.shareDraftPitchScreenshot();
    }
}

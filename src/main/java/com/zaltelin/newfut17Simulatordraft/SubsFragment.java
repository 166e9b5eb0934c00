package com.zaltelin.newfut17Simulatordraft;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltelin.newfut17Simulatordraft.helpers.ScreenshotHelper;

/**
 * A saved squad of the squad builder on a pitch, as ReserveFragment shows a saved draft. Its side
 * panels show only in its screenshot.
 */
public class SubsFragment extends ReserveFragment {

    public View leftPanel, rightPanel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        leftPanel = view.findViewById(R.id.left_panel);
        rightPanel = view.findViewById(R.id.right_panel);
        bottomLeftSign.setText("MY SQUAD");
        return view;
    }

    @Override
    String backFragment() {
        return "MY_SQUADS_FRAGMENT";
    }

    @Override
    void share(ScreenshotHelper helper) {
        helper.shareSquadBenchScreenshot();
    }
}

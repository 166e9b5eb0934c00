package com.zaltelin.newfut17Simulatordraft.customViews;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.zaltelin.newfut17Simulatordraft.MainActivity;
import com.zaltelin.newfut17Simulatordraft.R;
import com.zaltelin.newfut17Simulatordraft.SquadBuilderFragment;

/**
 * Picks the position filter: a position, or a group the search knows (DEFENDERS, MIDFIELDERS,
 * ATTACKERS).
 */
public class PositionFilterDialog extends FilterChoiceDialog {

    public static RecyclerView.Adapter positionAdapter;
    public static String[] positionNames = {"ANY", "GK", "DEFENDERS", "LB", "CB", "RB", "MIDFIELDERS", "CDM", "CM",
            "CAM", "LM", "RM", "ATTACKERS", "LW", "RW", "CF", "ST"};

    public AlertDialog createDialog(MainActivity activity, AutoResizeTextView field, ImageView icon) {
        AlertDialog dialog = build(activity, field, icon);
        positionAdapter = adapter;
        return dialog;
    }

    @Override
    String[] names() {
        return positionNames;
    }

    @Override
    void onPick(int index) {
        FiltersDialog.filters.put("position", positionNames[index]);
        // The search is opened from the squad builder, which knows each position's icon.
        ((SquadBuilderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                .updateFilterIcon(positionNames[index]);
    }
}

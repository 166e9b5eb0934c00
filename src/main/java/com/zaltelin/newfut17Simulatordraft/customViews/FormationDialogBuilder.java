/*
 * Builds a dialog listing every formation in FormationLayout.FORMATIONS in the map's insertion
 * order, so which indexes the same array as the shown names. A pick runs the squad builder's
 * static managers in sequence: the cards are moved on the pitch, slot positions and links are
 * rebuilt, the link lines are redrawn, stats are updated, and every card is refreshed.
 */
package com.zaltelin.newfut17Simulatordraft.customViews;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.zaltelin.newfut17Simulatordraft.MainActivity;
import com.zaltelin.newfut17Simulatordraft.SquadBuilderFragment;
import com.zaltelin.newfut17Simulatordraft.helpers.FormationLayout;

/**
 * The squad builder's formation picker. Picking one moves the cards, gives them the formation's
 * positions, and updates the links, rating and chemistry.
 */
public class FormationDialogBuilder {

    MainActivity activity;
    SquadBuilderFragment fragment;

    public FormationDialogBuilder(MainActivity activity, SquadBuilderFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public AlertDialog create() {
        final String[] formations = FormationLayout.FORMATIONS.keySet().toArray(new String[0]);
        return new AlertDialog.Builder(activity)
                .setTitle("FORMATION")
                .setItems(formations, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // assignPositions must run before squadManager.update, because the link
                        // lines drawn next read the links it rebuilds.
                        SquadBuilderFragment.formationManager.applyFormation(fragment.rootView, formations[which]);
                        SquadBuilderFragment.positionManager.assignPositions(formations[which], fragment.cards);
                        SquadBuilderFragment.squadManager.update();
                        SquadBuilderFragment.statsManager.update();
                        for (CustomCard card : fragment.cards) {
                            SquadBuilderFragment.cardManager.refreshCard(card);
                        }
                    }
                })
                .create();
    }
}

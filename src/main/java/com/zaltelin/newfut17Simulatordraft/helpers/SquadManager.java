package com.zaltelin.newfut17Simulatordraft.helpers;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.zaltelin.newfut17Simulatordraft.DraftFragment;
import com.zaltelin.newfut17Simulatordraft.SquadBuilderFragment;
import com.zaltelin.newfut17Simulatordraft.customViews.ConnectorView;
import com.zaltelin.newfut17Simulatordraft.customViews.CustomCard;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the chemistry links of the squad's formation between the cards that hold players, green
 * for a strong link, yellow for a weak one, red for none.
 */
public class SquadManager {

    DraftFragment draftFragment;
    SquadBuilderFragment squadFragment;
    List<ConnectorView> connectors = new ArrayList<>();

    public SquadManager(DraftFragment draftFragment) {
        this.draftFragment = draftFragment;
    }

    public SquadManager(SquadBuilderFragment squadFragment) {
        this.squadFragment = squadFragment;
    }

    /**
     * One point each for the same nation, league and club; 0 where a card is empty.
     */
    public static int linkStrength(CustomCard first, CustomCard second) {
        if (first.getBaseId() == -1 || second.getBaseId() == -1) {
            return 0;
        }
        return (first.getNationId() == second.getNationId() ? 1 : 0)
                + (first.getLeagueId() == second.getLeagueId() ? 1 : 0)
                + (first.getClubId() == second.getClubId() ? 1 : 0);
    }

    public void update() {
        FormationLayout layout = draftFragment != null ? draftFragment.formationLayout : SquadBuilderFragment.positionManager;
        for (ConnectorView connector : connectors) {
            ((ViewGroup) connector.getParent()).removeView(connector);
        }
        connectors.clear();
        for (CustomCard[] link : layout.links) {
            if (link[0].getBaseId() == -1 || link[1].getBaseId() == -1) {
                continue;
            }
            int strength = linkStrength(link[0], link[1]);
            int color = strength >= 2 ? Color.GREEN : strength == 1 ? Color.YELLOW : Color.RED;
            ConnectorView connector = new ConnectorView(link[0].getContext(), link[0], link[1], color);
            // Behind the cards, in their coordinate space.
            ((ViewGroup) link[0].getParent()).addView(connector, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            connectors.add(connector);
        }
    }
}

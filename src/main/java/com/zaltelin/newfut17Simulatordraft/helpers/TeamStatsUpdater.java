package com.zaltelin.newfut17Simulatordraft.helpers;

import android.graphics.Color;

import com.zaltelin.newfut17Simulatordraft.DraftFragment;
import com.zaltelin.newfut17Simulatordraft.MainActivity;
import com.zaltelin.newfut17Simulatordraft.SquadBuilderFragment;
import com.zaltelin.newfut17Simulatordraft.customViews.CustomCard;

import java.util.List;

/**
 * The team rating and chemistry of the 11 cards. The rating is the average of the 11 ratings, an
 * empty slot counting 0. A player's chemistry is his position chemistry plus two for each link
 * point to the cards linked to him, at most 10; the team's is their sum, at most 100.
 */
public class TeamStatsUpdater {

    MainActivity activity;
    DraftFragment draftFragment;
    SquadBuilderFragment squadFragment;

    /**
     * For the chemistry display alone.
     */
    public TeamStatsUpdater(MainActivity activity) {
        this.activity = activity;
    }

    public TeamStatsUpdater(MainActivity activity, DraftFragment draftFragment) {
        this.activity = activity;
        this.draftFragment = draftFragment;
    }

    public TeamStatsUpdater(MainActivity activity, SquadBuilderFragment squadFragment) {
        this.activity = activity;
        this.squadFragment = squadFragment;
    }

    public static int teamRating(List<CustomCard> cards) {
        int sum = 0;
        for (CustomCard card : cards) {
            if (card.getBaseId() != -1) {
                sum += Integer.parseInt(card.getRating());
            }
        }
        return Math.round(sum / 11f);
    }

    public static int teamChemistry(List<CustomCard> cards, FormationLayout layout) {
        int total = 0;
        for (CustomCard card : cards) {
            if (card.getBaseId() == -1) {
                continue;
            }
            int chemistry = card.getPositionChem();
            for (CustomCard[] link : layout.links) {
                if (link[0] == card || link[1] == card) {
                    chemistry += 2 * SquadManager.linkStrength(link[0], link[1]);
                }
            }
            total += Math.min(10, chemistry);
        }
        return Math.min(100, total);
    }

    /**
     * Works the fragment's rating and chemistry out again and shows them in the header.
     */
    public void update() {
        int rating;
        int chemistry;
        if (draftFragment != null) {
            rating = draftFragment.rating = teamRating(draftFragment.cards);
            chemistry = draftFragment.chemistry = teamChemistry(draftFragment.cards, draftFragment.formationLayout);
        } else {
            rating = squadFragment.rating = teamRating(squadFragment.cards);
            chemistry = squadFragment.chemistry = teamChemistry(squadFragment.cards, SquadBuilderFragment.positionManager);
        }
        MainActivity.ratingText.setText(String.valueOf(rating));
        MainActivity.ratingProgress.setProgress(rating);
        showChemistry(chemistry);
    }

    /**
     * The chemistry in the header, red below 50, yellow below 75, green from 75.
     */
    public void showChemistry(int chemistry) {
        MainActivity.chemistryText.setText(String.valueOf(chemistry));
        MainActivity.chemistryText.setTextColor(chemistry < 50 ? Color.RED : chemistry < 75 ? Color.YELLOW : Color.GREEN);
    }
}

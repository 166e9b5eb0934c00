package com.zaltelin.newfut17Simulatordraft.helpers;

import android.view.View;
import android.view.ViewGroup;

import com.zaltelin.newfut17Simulatordraft.DraftFragment;
import com.zaltelin.newfut17Simulatordraft.MainActivity;
import com.zaltelin.newfut17Simulatordraft.SquadBuilderFragment;
import com.zaltelin.newfut17Simulatordraft.customViews.CustomCard;

/**
 * Sets up the cards of a pitch and redraws a card after its player changed: full alpha for a
 * player, dimmed for an empty slot.
 */
public class CardPositionManager {

    MainActivity activity;
    DraftFragment draftFragment;
    SquadBuilderFragment squadFragment;

    public CardPositionManager(MainActivity activity, DraftFragment draftFragment) {
        this.activity = activity;
        this.draftFragment = draftFragment;
    }

    public CardPositionManager(MainActivity activity, SquadBuilderFragment squadFragment) {
        this.activity = activity;
        this.squadFragment = squadFragment;
    }

    /**
     * Empties every card under root.
     */
    public void setupCards(View root) {
        if (root instanceof CustomCard) {
            ((CustomCard) root).clearCard();
            refreshCard((CustomCard) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                setupCards(((ViewGroup) root).getChildAt(i));
            }
        }
    }

    public void refreshCard(CustomCard card) {
        card.setAlpha(card.getBaseId() == -1 ? 0.8f : 1f);
        card.invalidate();
    }
}

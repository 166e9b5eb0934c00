/*
 * Drives the draft screen under Robolectric once data has loaded. It checks the drafted squad, the
 * rating and chemistry in the header, the link views drawn between cards, the NEW and BENCH
 * buttons, and swapping two players by tapping their cards. Cards receive bare lift events
 * followed by a looper run. Swaps are checked by the identity of the player maps, so a swap has to
 * move the maps themselves between cards.
 */
package com.zaltelin.newfut17Simulatordraft;

import static com.zaltelin.newfut17Simulatordraft.AppTestSupport.idle;
import static com.zaltelin.newfut17Simulatordraft.AppTestSupport.shown;
import static com.zaltelin.newfut17Simulatordraft.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;

import com.zaltelin.newfut17Simulatordraft.customViews.ConnectorView;
import com.zaltelin.newfut17Simulatordraft.customViews.CustomCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DraftTest {

    @Test
    public void aFullDraftIsMadeOnceDataHasLoaded() {
        MainActivity activity = AppTestSupport.startApp().get();
        DraftFragment draft = (DraftFragment) shown(activity);

        Set<Integer> baseIds = new HashSet<>();
        int ratings = 0;
        for (CustomCard card : draft.cards) {
            // Each starter's card shows the position the formation layout assigns to that card.
            assertEquals(draft.formationLayout.cardPositions.get(card), card.getPosition());
            baseIds.add(card.getBaseId());
            ratings += Integer.parseInt(card.getRating());
        }
        for (CustomCard card : draft.benchCards) {
            baseIds.add(card.getBaseId());
        }
        // 23 distinct base ids over 11 starters and the bench mean no player was drafted twice,
        // and no card kept -1, the empty-slot id.
        assertEquals(23, baseIds.size());
        assertFalse(baseIds.contains(-1));
        // The rating is the rounded average over 11: for example, a sum of 900 gives 81.8, shown
        // as 82.
        assertEquals(Math.round(ratings / 11f), draft.rating);
        assertEquals(String.valueOf(draft.rating), MainActivity.ratingText.getText().toString());
        assertEquals(String.valueOf(draft.chemistry), MainActivity.chemistryText.getText().toString());
        assertEquals(View.VISIBLE, draft.footerButton.getVisibility());
        // The full-draft counter is 1 after the first draft and 2 after NEW below.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("FULL_DRAFTS_COUNT", 0));
        // The links between drafted players are drawn.
        int connectors = 0;
        // Counts the ConnectorView children of the root view; there must be one per link of the
        // layout.
        for (int i = 0; i < ((android.view.ViewGroup) draft.rootView).getChildCount(); i++) {
            if (((android.view.ViewGroup) draft.rootView).getChildAt(i) instanceof ConnectorView) {
                connectors++;
            }
        }
        assertEquals(draft.formationLayout.links.size(), connectors);

        // NEW drafts other players.
        List<Object> before = players(draft.cards);
        draft.topRightButton.performClick();
        // The lists of player maps are compared with equals.
        assertNotEquals(before, players(draft.cards));
        assertEquals(23, AppSettings.squadSize);
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("FULL_DRAFTS_COUNT", 0));

        // BENCH slides the bench in and out.
        float hidden = draft.bench.getTranslationY();
        // The bench starts pushed down, so its translation is positive. Each BENCH click then
        // animates it, and waitUntil runs the looper until it reaches 0 and goes back again.
        assertTrue(hidden > 0);
        draft.topLeftButton.performClick();
        AppTestSupport.waitUntil(() -> draft.bench.getTranslationY() == 0);
        draft.topLeftButton.performClick();
        AppTestSupport.waitUntil(() -> draft.bench.getTranslationY() == hidden);
    }

    @Test
    public void tappingTwoCardsSwapsTheirPlayers() {
        MainActivity activity = AppTestSupport.startApp().get();
        DraftFragment draft = (DraftFragment) shown(activity);
        // The starter at index 9 and the first bench card are the two swapped.
        CustomCard striker = draft.cards.get(9);
        CustomCard bench = draft.benchCards.get(0);
        HashMap<String, Object> strikerPlayer = striker.getPlayer();
        HashMap<String, Object> benchPlayer = bench.getPlayer();
        String benchName = bench.getName();
        // The bench card's name, colour and club, read before the swap, must show on the starter
        // afterwards.
        int benchColor = bench.getCardColor();
        int benchClub = bench.getClubId();

        // The first lift selects the card, enters swap mode and shows the hint toast.
        up(striker);
        assertTrue(draft.swapMode);
        assertEquals("   Click on another player to swap   ", ShadowToast.getTextOfLatestToast());
        // A lift on a second card completes the swap and leaves swap mode.
        up(bench);
        assertFalse(draft.swapMode);
        // The maps themselves change cards, not copies.
        assertSame(benchPlayer, striker.getPlayer());
        assertSame(strikerPlayer, bench.getPlayer());
        assertEquals(benchName, striker.getName());
        assertEquals(benchColor, striker.getCardColor());
        assertEquals(benchClub, striker.getClubId());
        assertEquals(benchPlayer.get("rating").toString(), striker.getRating());
        assertEquals(benchPlayer.get("position").toString(), striker.getPosition());
        // Rating and chemistry follow the new starter.
        int ratings = 0;
        // The header rating is recounted from the starters after the swap.
        for (CustomCard card : draft.cards) {
            ratings += Integer.parseInt(card.getRating());
        }
        assertEquals(String.valueOf(Math.round(ratings / 11f)), MainActivity.ratingText.getText().toString());

        // A second tap on the selected card cancels; the hint is not shown again.
        up(bench);
        // Lifting the same card again cancels the selection, so the bench keeps the striker's map.
        // The toast count stays 1 because the hint appears only once.
        up(bench);
        assertFalse(draft.swapMode);
        assertSame(strikerPlayer, bench.getPlayer());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /**
     * Sends only a lift event, unlike AppTestSupport.tap, which sends down and up.
     */
    static void up(View card) {
        card.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /**
     * The cards' player maps in order. MyClubTest also uses it to compare saved squads with live
     * cards.
     */
    static List<Object> players(List<CustomCard> cards) {
        List<Object> players = new ArrayList<>();
        for (CustomCard card : cards) {
            players.add(card.getPlayer());
        }
        return players;
    }
}

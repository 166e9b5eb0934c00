/*
 * Tests the squad builder: empty slots that open a position search, the formation picker moving
 * the cards, the FiltersDialog filters and pickers, and selecting cards to swap or delete them.
 * FiltersDialog keeps its filters, fields and results in static members, so the tests put values
 * straight into filters and read results after tapping search, waiting because the search does not
 * finish at once. list and row lay out the latest dialog's RecyclerView so its rows exist, and
 * search resets the filters, sets one and waits for fresh results. usedBaseIds holds the base ids
 * of the players on the pitch; a search leaves those players out, and the rating and chemistry
 * shown in the header follow the cards.
 */
package com.zaltelin.newfut17Simulatordraft;

import static com.zaltelin.newfut17Simulatordraft.AppTestSupport.idle;
import static com.zaltelin.newfut17Simulatordraft.AppTestSupport.shown;
import static com.zaltelin.newfut17Simulatordraft.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.zaltelin.newfut17Simulatordraft.customViews.CustomCard;
import com.zaltelin.newfut17Simulatordraft.customViews.FiltersDialog;
import com.zaltelin.newfut17Simulatordraft.data.PlayerDataSync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SquadBuilderTest {

    /**
     * Opens the builder from the menu and returns the fragment on screen once the main looper is
     * idle.
     */
    static SquadBuilderFragment openSquadBuilder(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.menu_squad_builder);
        idle();
        return (SquadBuilderFragment) shown(activity);
    }

    /**
     * Returns the player at that index of the full list for the position; the tests use fixed
     * indexes so the same players come back each run.
     */
    static HashMap<String, Object> player(String position, int index) {
        return PlayerDataSync.allPlayers.get(position).get(index);
    }

    @Test
    public void emptyCardsOpenTheSearchAndTheFormationPickerMovesThem() {
        MainActivity activity = AppTestSupport.startApp().get();
        SquadBuilderFragment builder = openSquadBuilder(activity);

        List<String> positions = new ArrayList<>();
        for (CustomCard card : builder.cards) {
            // A base id of -1 marks an empty card.
            assertEquals(-1, card.getBaseId());
            positions.add(SquadBuilderFragment.positionManager.cardPositions.get(card));
        }
        // The default formation's slot order from card 0 to card 10.
        assertEquals(Arrays.asList("GK", "CB", "CB", "CB", "LM", "CM", "CM", "RM", "CAM", "ST", "ST"), positions);

        // Releasing an empty card opens the search with its position preset; card 8 is the CAM
        // slot.
        DraftTest.up(builder.cards.get(8));
        assertTrue(builder.positionDialog.isShowing());
        assertEquals("CAM", FiltersDialog.filters.get("position"));
        assertEquals("CAM", FiltersDialog.positionField.getText().toString());
        builder.positionDialog.dismiss();

        // The same params object is read again after the change, so this check needs the new
        // formation to move card 4 by changing those params.
        PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) builder.cards.get(4).getLayoutParams();
        float left = params.getPercentLayoutInfo().leftMarginPercent;
        builder.formationDialog.show();
        ListView formations = builder.formationDialog.getListView();
        // Item 3 of the list is 4-3-3; performItemClick runs the dialog's click handling as a tap
        // would.
        formations.performItemClick(formations.getAdapter().getView(3, null, formations), 3, 3);
        idle();
        assertEquals("4-3-3", SquadBuilderFragment.positionManager.formation);
        // In 4-3-3 the second card becomes the left back and the last card a right winger.
        assertEquals("LB", SquadBuilderFragment.positionManager.cardPositions.get(builder.cards.get(1)));
        assertEquals("RW", SquadBuilderFragment.positionManager.cardPositions.get(builder.cards.get(10)));
        assertTrue(params.getPercentLayoutInfo().leftMarginPercent != left);
    }

    @Test
    public void theSearchPutsAnOwnedPlayerInTheSlotAndLeavesHimOutAfterwards() {
        MainActivity activity = AppTestSupport.startApp().get();
        HashMap<String, Object> keeper = player("GK", 0);
        HashMap<String, Object> striker = player("ST", 1);
        // The search only looks through owned players, so these two are the whole pool.
        PlayerDataSync.myPlayers.addAll(Arrays.asList(keeper, striker));
        SquadBuilderFragment builder = openSquadBuilder(activity);

        // The goalkeeper slot searches goalkeepers: only the owned one is found.
        DraftTest.up(builder.cards.get(0));
        // The search button is the parent view of its text.
        tap((View) FiltersDialog.searchButtonText.getParent());
        // The wait ends once a dialog other than the position dialog has opened, the one showing
        // the results.
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != builder.positionDialog);
        assertEquals(Arrays.asList(keeper), FiltersDialog.results);

        // A tap on his card puts him in the slot, and rating and chemistry follow.
        CustomCard found = (CustomCard) row(0).findViewById(R.id.card_1);
        found.performClick();
        idle();
        CustomCard slot = builder.cards.get(0);
        assertEquals(keeper, slot.getPlayer());
        assertFalse(builder.positionDialog.isShowing());
        // The player's base id is marked as used once he is on the pitch.
        assertTrue(SquadBuilderFragment.usedBaseIds.contains(slot.getBaseId()));
        // The header rating is the sum of all eleven slots over 11, rounded, and empty slots add
        // nothing; one keeper rated 88 gives round(8.0) = 8.
        int rating = Math.round(((Long) keeper.get("rating")) / 11f);
        assertEquals(String.valueOf(rating), MainActivity.ratingText.getText().toString());
        // His own position with no linked player: a chemistry of 3.
        assertEquals("3", MainActivity.chemistryText.getText().toString());

        // The next search, for any position, leaves him out.
        DraftTest.up(builder.cards.get(9));
        // ANY matches every position, yet only the striker is found because the keeper's base id
        // is in use.
        FiltersDialog.filters.put("position", "ANY");
        tap((View) FiltersDialog.searchButtonText.getParent());
        AppTestSupport.waitUntil(() -> FiltersDialog.results.size() == 1);
        assertEquals(Arrays.asList(striker), FiltersDialog.results);
    }

    @Test
    public void theFiltersMatchQualityPositionGroupsNamesAndClubs() {
        MainActivity activity = AppTestSupport.startApp().get();
        // Owning every player lets each filter be checked against the whole player set.
        for (List<HashMap<String, Object>> list : PlayerDataSync.allPlayers.values()) {
            PlayerDataSync.myPlayers.addAll(list);
        }
        SquadBuilderFragment builder = openSquadBuilder(activity);
        DraftTest.up(builder.cards.get(0));

        // Each quality must bring exactly its own card colours, no more and no fewer.
        for (String quality : new String[]{"SILVER", "GOLD", "SPECIAL"}) {
            search(reset(), "quality", quality);
            Set<String> colors = new HashSet<>();
            for (HashMap<String, Object> player : FiltersDialog.results) {
                colors.add(player.get("color").toString());
            }
            Set<String> expected = new HashSet<>(quality.equals("SILVER") ? Arrays.asList("silver", "rare_silver")
                    : quality.equals("GOLD") ? Arrays.asList("gold", "rare_gold") : Arrays.asList("totw"));
            assertEquals(quality, expected, colors);
        }

        // The DEFENDERS group covers left, centre and right backs.
        search(reset(), "position", "DEFENDERS");
        Set<String> defenders = new HashSet<>();
        for (HashMap<String, Object> player : FiltersDialog.results) {
            defenders.add(player.get("position").toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("LB", "CB", "RB")), defenders);

        String name = player("CM", 0).get("name").toString();
        // Five upper-case letters taken from inside the name still find only that player, so the
        // name filter matches part of a name whatever its case.
        search(reset(), "name", name.substring(2, 7).toUpperCase());
        assertEquals(Arrays.asList(player("CM", 0)), FiltersDialog.results);

        // The filter is given an Integer while the players hold a Long club id, and every result
        // must match.
        search(reset(), "clubId", 3);
        for (HashMap<String, Object> player : FiltersDialog.results) {
            assertEquals(3L, player.get("clubId"));
        }
        assertFalse(FiltersDialog.results.isEmpty());

        // RESET brings back the match-all values; a club needs a league first.
        tap(reset());
        // ANY and -1 are the values that match every player.
        assertEquals("ANY", FiltersDialog.filters.get("quality"));
        assertEquals(-1, FiltersDialog.filters.get("clubId"));
        // Opening the club picker before a league is chosen gives this toast instead of a list.
        tap((View) FiltersDialog.clubField.getParent());
        assertEquals("   Choose the League first   ", ShadowToast.getTextOfLatestToast());

        // Nothing matches: a toast says so.
        search(reset(), "nationId", 999);
        assertEquals("   No players found   ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachPickerSetsItsFilterAndField() {
        MainActivity activity = AppTestSupport.startApp().get();
        SquadBuilderFragment builder = openSquadBuilder(activity);
        DraftTest.up(builder.cards.get(0));

        tap((View) FiltersDialog.positionField.getParent());
        // Each picker row sets the filter value and the field text together.
        row(2).performClick();
        assertEquals("DEFENDERS", FiltersDialog.filters.get("position"));
        assertEquals("DEFENDERS", FiltersDialog.positionField.getText().toString());

        tap((View) FiltersDialog.nationField.getParent());
        row(4).performClick();
        assertEquals(14, FiltersDialog.filters.get("nationId"));
        assertEquals("England", FiltersDialog.nationField.getText().toString());

        tap((View) FiltersDialog.leagueField.getParent());
        // This row is tapped through AppTestSupport instead of performClick.
        tap(row(1));
        assertEquals(13, FiltersDialog.filters.get("leagueId"));
        assertEquals("Premier League", FiltersDialog.leagueField.getText().toString());

        // The clubs of that league.
        tap((View) FiltersDialog.clubField.getParent());
        // After a league is chosen, the club picker lists only that league's two clubs.
        assertEquals(2, list().getAdapter().getItemCount());
        row(1).performClick();
        assertEquals(2, FiltersDialog.filters.get("clubId"));
        assertEquals("Northport City", FiltersDialog.clubField.getText().toString());

        tap((View) FiltersDialog.qualityField.getParent());
        row(2).performClick();
        assertEquals("GOLD", FiltersDialog.filters.get("quality"));

        tap((View) FiltersDialog.nameField.getParent());
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) nameDialog.findViewById(R.id.edit_text_field)).setText("Rook");
        tap(nameDialog.findViewById(R.id.ok_button));
        assertEquals("Rook", FiltersDialog.filters.get("name"));
        // The name filter keeps the text as typed, while the field shows it upper-cased.
        assertEquals("ROOK", FiltersDialog.nameField.getText().toString());
    }

    /**
     * Measures and lays out the latest dialog's list at 1000 by 4000 so its rows get bound;
     * without that, findViewHolderForAdapterPosition returns null.
     */
    static RecyclerView list() {
        idle();
        RecyclerView list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    static View row(int index) {
        return list().findViewHolderForAdapterPosition(index).itemView;
    }

    static View reset() {
        return (View) FiltersDialog.resetButtonText.getParent();
    }

    /**
     * Resets first so only the one filter set here applies.
     */
    static void search(View resetButton, String filter, Object value) {
        tap(resetButton);
        FiltersDialog.filters.put(filter, value);
        // Clearing the results makes the wait below end only on this search's results, not an
        // earlier search's.
        FiltersDialog.results = null;
        tap((View) FiltersDialog.searchButtonText.getParent());
        AppTestSupport.waitUntil(() -> FiltersDialog.results != null);
        idle();
    }

    @Test
    public void aSelectedCardIsSwappedOrDeleted() {
        MainActivity activity = AppTestSupport.startApp().get();
        SquadBuilderFragment builder = openSquadBuilder(activity);
        CustomCard first = builder.cards.get(1);
        CustomCard second = builder.cards.get(2);
        first.setCardFromPlayer(player("CB", 0));
        second.setCardFromPlayer(player("CB", 1));
        // Cards filled by setCardFromPlayer get the selection listener here, and their base ids
        // are marked as used, as a pick from the search would do.
        first.setOnTouchListener(SquadBuilderFragment.selectionManager.new CardTouchListener());
        second.setOnTouchListener(SquadBuilderFragment.selectionManager.new CardTouchListener());
        SquadBuilderFragment.usedBaseIds.addAll(Arrays.asList(first.getBaseId(), second.getBaseId()));

        // Releasing a filled card selects it and shows the swap button.
        DraftTest.up(first);
        assertEquals(View.VISIBLE, builder.swapButton.getVisibility());
        // Releasing a second card while the first is selected swaps their players and clears the
        // selection, which hides the delete button.
        DraftTest.up(second);
        assertEquals(player("CB", 1), first.getPlayer());
        assertEquals(player("CB", 0), second.getPlayer());
        assertEquals(View.INVISIBLE, builder.deleteButton.getVisibility());

        // Two linked centre backs: a chemistry above their position chemistry alone.
        assertTrue(builder.chemistry >= 6);

        // The swap button searches a replacement for the selected card's slot.
        DraftTest.up(second);
        // Swapping searches for the selected card's position and frees its base id, so that player
        // can be found again.
        tap(builder.swapButton);
        assertTrue(builder.positionDialog.isShowing());
        assertEquals("CB", FiltersDialog.filters.get("position"));
        assertSame(second, SquadBuilderFragment.selectedCard);
        assertFalse(SquadBuilderFragment.usedBaseIds.contains(second.getBaseId()));
        builder.positionDialog.dismiss();

        DraftTest.up(first);
        // Deleting empties the selected card and frees the base id of the player it held.
        tap(builder.deleteButton);
        assertEquals(-1, first.getBaseId());
        assertFalse(SquadBuilderFragment.usedBaseIds.contains(((Long) player("CB", 1).get("baseId")).intValue()));
        // One centre back left alone gives 3, his position chemistry with no linked player.
        assertEquals(3, builder.chemistry);
    }
}

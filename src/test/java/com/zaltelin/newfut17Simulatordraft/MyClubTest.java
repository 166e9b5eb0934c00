/*
 * Tests saving squads and the My Club screens under Robolectric. It covers the save dialog and its
 * name check, the serialized lists of drafts and of builder squads, and the highest scores kept in
 * preferences and shown on My Club. It also covers opening saved drafts and squads back on a
 * pitch, and the My Players grid. save goes through the options menu and the dialog's OK button.
 * saved reads a list file back as the saver wrote it, so stored maps can be compared with the live
 * cards.
 */
package com.zaltelin.newfut17Simulatordraft;

import static com.zaltelin.newfut17Simulatordraft.AppTestSupport.idle;
import static com.zaltelin.newfut17Simulatordraft.AppTestSupport.shown;
import static com.zaltelin.newfut17Simulatordraft.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltelin.newfut17Simulatordraft.customViews.CustomCard;
import com.zaltelin.newfut17Simulatordraft.customViews.SquadRowView;
import com.zaltelin.newfut17Simulatordraft.data.PlayerDataSync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyClubTest {

    /**
     * Saves through the UI, so it goes through the same dialog and name check as a user would.
     */
    static void save(MainActivity activity, String name) {
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        idle();
        // The dialog opened by the menu click is the latest one, so its name field and OK button
        // are found there.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_field)).setText(name);
        tap(dialog.findViewById(R.id.ok_button));
    }

    @SuppressWarnings("unchecked")
    static ArrayList<HashMap<String, Object>> saved(Context context, String file) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(context.getDir("data", Context.MODE_PRIVATE), file)))) {
            return (ArrayList<HashMap<String, Object>>) in.readObject();
        }
    }

    @Test
    public void saveOffersTheDateAndKeepsEachDraftInItsFile() throws Exception {
        MainActivity activity = AppTestSupport.startApp().get();
        DraftFragment draft = (DraftFragment) shown(activity);

        shadowOf(activity).clickMenuItem(R.id.menu_save);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.edit_text_field);
        // The offered name is a date and time of the form digits-dot-digits-dot-digits, space,
        // hours:minutes.
        assertTrue(name.getText().toString().matches("\\d{4}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2}"));
        name.setText("");
        // An empty name is refused with a toast, and the dialog stays open for another try.
        tap(dialog.findViewById(R.id.ok_button));
        assertEquals("   Squad name can't be empty   ", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        name.setText("First");
        tap(dialog.findViewById(R.id.ok_button));
        assertFalse(dialog.isShowing());

        // NEW drafts again, so the second save stores other players.
        draft.topRightButton.performClick();
        save(activity, "Second");

        ArrayList<HashMap<String, Object>> drafts = saved(activity, "saved_squads");
        assertEquals(2, drafts.size());
        HashMap<String, Object> second = drafts.get(1);
        // The second squad's id is 1, its index in the list.
        assertEquals(1, second.get("id"));
        assertEquals("Second", second.get("squad_name"));
        // The stored rating, chemistry and formation must equal the fragment's, and the players
        // must equal the live cards' maps in order.
        assertEquals(draft.rating, second.get("squad_team_rating"));
        assertEquals(draft.chemistry, second.get("squad_chemistry"));
        assertEquals("4-3-3", second.get("squad_formation"));
        assertEquals(DraftTest.players(draft.cards), second.get("players"));

        // The squad builder's squad goes to its own file.
        SquadBuilderFragment builder = SquadBuilderTest.openSquadBuilder(activity);
        // One keeper placed, so the builder squad is not empty.
        builder.cards.get(0).setCardFromPlayer(PlayerDataSync.allPlayers.get("GK").get(0));
        save(activity, "Builder");
        // Builder squads go to saved_squads_not_drafts, in their own 3-4-1-2 formation.
        ArrayList<HashMap<String, Object>> squads = saved(activity, "saved_squads_not_drafts");
        assertEquals(1, squads.size());
        assertEquals("3-4-1-2", squads.get(0).get("squad_formation"));
    }

    @Test
    public void myClubShowsTheScoresAndOpensTheSavedDraftsAndSquads() throws Exception {
        MainActivity activity = AppTestSupport.startApp().get();
        DraftFragment draft = (DraftFragment) shown(activity);
        save(activity, "Best");
        // The score the draft list should show and keep: rating plus chemistry.
        int total = draft.rating + draft.chemistry;

        shadowOf(activity).clickMenuItem(R.id.menu_my_club);
        idle();
        assertTrue(shown(activity) instanceof MyClubFragment);
        assertEquals("MY CLUB", MainActivity.headerText.getText().toString());
        // With no owned players the players total shows a dash.
        assertEquals("TOTAL: -", text(activity, R.id.players_score_text));

        // My Squads: none saved yet.
        tap(activity.findViewById(R.id.box_squads));
        assertTrue(shown(activity) instanceof MySquadsFragment);
        assertEquals("   You don't have any saved squads   ", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.menu_my_club);
        idle();
        tap(activity.findViewById(R.id.box_drafts));
        assertTrue(shown(activity) instanceof MyDraftsFragment);
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.scrollview_linear_layout);
        // One row for the one saved draft, showing rating plus chemistry rather than the rating
        // alone.
        assertEquals(1, rows.getChildCount());
        SquadRowView row = (SquadRowView) rows.getChildAt(0);
        assertEquals(String.valueOf(total), ((TextView) row.findViewById(R.id.squad_team_rating)).getText().toString());
        assertEquals(total, PreferenceManager.getDefaultSharedPreferences(activity).getInt("DRAFTS_SCORE", 0));

        // The saved draft on a pitch, its rating and chemistry in the header.
        row.performClick();
        idle();
        ReserveFragment saved = (ReserveFragment) shown(activity);
        assertFalse(saved instanceof SubsFragment);
        List<Object> players = new ArrayList<>();
        for (int id : com.zaltelin.newfut17Simulatordraft.helpers.FormationSelector.CARD_IDS) {
            players.add(((CustomCard) saved.rootView.findViewById(id)).getPlayer());
        }
        assertEquals(DraftTest.players(draft.cards), players);
        assertEquals(String.valueOf(draft.rating), MainActivity.ratingText.getText().toString());
        assertEquals(String.valueOf(draft.chemistry), MainActivity.chemistryText.getText().toString());

        // The top-left button goes back to the draft list.
        saved.topLeftButton.performClick();
        idle();
        assertTrue(shown(activity) instanceof MyDraftsFragment);

        shadowOf(activity).clickMenuItem(R.id.menu_my_club);
        idle();
        // My Club shows the kept draft score as HIGHEST.
        assertEquals("HIGHEST: " + total, text(activity, R.id.drafts_score_text));
        // Back from My Club returns to the draft screen.
        tap(activity.findViewById(R.id.back_button));
        assertTrue(shown(activity) instanceof DraftFragment);
    }

    @Test
    public void savingKeepsTheHighestScoreForMyClubAtOnce() {
        MainActivity activity = AppTestSupport.startApp().get();
        DraftFragment draft = (DraftFragment) shown(activity);
        save(activity, "Best");
        int total = draft.rating + draft.chemistry;
        // A lower draft saved later does not lower it.
        draft.rating = 1;
        draft.chemistry = 0;
        save(activity, "Worse");

        SquadBuilderFragment builder = SquadBuilderTest.openSquadBuilder(activity);
        builder.cards.get(0).setCardFromPlayer(PlayerDataSync.allPlayers.get("GK").get(0));
        // Recounts the builder's rating and chemistry from the keeper just placed, so the save
        // stores a total above 0.
        SquadBuilderFragment.statsManager.update();
        save(activity, "Keeper only");
        int squadTotal = builder.rating + builder.chemistry;
        assertTrue(squadTotal > 0);

        shadowOf(activity).clickMenuItem(R.id.menu_my_club);
        idle();
        // Drafts and builder squads keep separate highest scores, each shown on My Club.
        assertEquals("HIGHEST: " + total, text(activity, R.id.drafts_score_text));
        assertEquals("HIGHEST: " + squadTotal, text(activity, R.id.squads_score_text));
    }

    @Test
    public void mySquadsOpenTheSavedSquad() {
        MainActivity activity = AppTestSupport.startApp().get();
        SquadBuilderFragment builder = SquadBuilderTest.openSquadBuilder(activity);
        builder.cards.get(0).setCardFromPlayer(PlayerDataSync.allPlayers.get("GK").get(0));
        save(activity, "Keeper only");

        // Opens My Squads by its tag instead of through My Club.
        activity.openFragment("MY_SQUADS_FRAGMENT");
        idle();
        SquadRowView row = (SquadRowView) ((LinearLayout) activity.findViewById(R.id.scrollview_linear_layout)).getChildAt(0);
        row.performClick();
        idle();
        // A saved builder squad opens in a SubsFragment. card_1 holds the keeper, and card_2 stays
        // empty with base id -1.
        SubsFragment saved = (SubsFragment) shown(activity);
        assertEquals(PlayerDataSync.allPlayers.get("GK").get(0), ((CustomCard) saved.rootView.findViewById(R.id.card_1)).getPlayer());
        assertEquals(-1, ((CustomCard) saved.rootView.findViewById(R.id.card_2)).getBaseId());
    }

    @Test
    public void myPlayersShowsTheClubInRowsOfThree() {
        MainActivity activity = AppTestSupport.startApp().get();
        activity.openFragment("MY_PLAYERS_FRAGMENT");
        idle();
        // An empty club shows 0 in the header and a toast.
        assertEquals("Players: 0", MainActivity.headerText.getText().toString());
        assertEquals("   You don't have any players   ", ShadowToast.getTextOfLatestToast());

        // Adds the CB list straight to the owned players. Going to the main screen and back
        // rebuilds My Players from it.
        PlayerDataSync.myPlayers.addAll(PlayerDataSync.allPlayers.get("CB"));
        activity.openFragment("MAIN_FRAGMENT");
        idle();
        activity.openFragment("MY_PLAYERS_FRAGMENT");
        idle();
        assertEquals("Players: 5", MainActivity.headerText.getText().toString());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Five players in rows of three make two rows. In the last row the second card shows and
        // the third is made invisible.
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder last = list.findViewHolderForAdapterPosition(1);
        assertEquals(android.view.View.VISIBLE, last.itemView.findViewById(R.id.card_2).getVisibility());
        assertEquals(android.view.View.INVISIBLE, last.itemView.findViewById(R.id.card_3).getVisibility());
        // The players score follows the five owned players.
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(activity).getInt("PLAYERS_SCORE", 0));
    }

    /**
     * The text of a TextView found in the activity by id.
     */
    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

/*
 * Tests the simulated draft: matches played from a plan, the score shown at the end, the rewards
 * after a loss, the plan generator itself, and filling and opening reward packs. The plan and the
 * packs live in static lists on MainActivity that both the app and these tests read and write.
 * Some tests overwrite the plan before the game runs; others call planMatches and fillPacks
 * directly with a seeded Random so their output repeats. playAndCheckScore waits for minute 90 and
 * then compares the score text and the number of visible goal rows with the plan for one match.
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.zaltelin.newfut17Simulatordraft.data.PlayerDataSync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SimDraftTest {

    @Test
    public void theMatchesPlayAsPlannedAndALossEndsWithTheRewards() {
        MainActivity activity = AppTestSupport.startApp().get();
        DraftFragment draft = (DraftFragment) shown(activity);
        // The footer button starts the sim draft.
        draft.footerButton.performClick();
        // The first match is won, the second lost.
        MainActivity.playerWins.set(0, true);
        MainActivity.playerWins.set(1, false);
        idle();
        SimDraftGameFragment game = (SimDraftGameFragment) shown(activity);
        assertEquals("SIM DRAFT: MATCH 1", MainActivity.headerText.getText().toString());

        playAndCheckScore(game, 0);
        tap(game.finishButton);
        idle();
        // A won match keeps the same game fragment on screen for the next match; the index then
        // reads 2, the number the header shows.
        assertSame(game, shown(activity));
        assertEquals(2, MainActivity.currentMatchIndex);
        assertEquals("SIM DRAFT: MATCH 2", MainActivity.headerText.getText().toString());

        playAndCheckScore(game, 1);
        tap(game.finishButton);
        idle();
        // The lost match ends the run: the draft screen returns and the rewards dialog shows.
        assertTrue(shown(activity) instanceof DraftFragment);
        Dialog rewards = ShadowDialog.getLatestDialog();
        assertTrue(rewards.isShowing());
        // With one win and then a loss, these three packs are offered, compared in order.
        assertEquals(Arrays.asList("SILVER PACK", "GOLD PACK", "GOLD PACK"), Arrays.asList(text(rewards, R.id.pack_1_text),
                text(rewards, R.id.pack_2_text), text(rewards, R.id.pack_3_text)));
    }

    @Test
    public void aMatchLeftMidwayAddsNothingToTheNextSimDraft() {
        MainActivity activity = AppTestSupport.startApp().get();
        ((DraftFragment) shown(activity)).footerButton.performClick();
        idle();
        SimDraftGameFragment game = (SimDraftGameFragment) shown(activity);
        // Leaving through the menu and pressing the footer again brings back the same game
        // fragment instead of a new one.
        shadowOf(activity).clickMenuItem(R.id.menu_draft);
        idle();
        ((DraftFragment) shown(activity)).footerButton.performClick();
        idle();
        assertSame(game, shown(activity));

        // The score must still equal the plan for the first match, so leaving midway added no
        // extra goals.
        AppTestSupport.waitUntil(() -> !game.matchAnimator.isRunning());
        playAndCheckScore(game, 0);
    }

    static void playAndCheckScore(SimDraftGameFragment game, int match) {
        // Blocks until the game clock reaches 90, when every planned goal has been shown.
        AppTestSupport.waitUntil(() -> game.currentMinute == 90);
        boolean win = MainActivity.playerWins.get(match);
        // The player's goals are the win score when the match is planned as won and the lose score
        // otherwise, so a planned 3-1 loss must show "1  -  3".
        int playerGoals = win ? MainActivity.winScores.get(match) : MainActivity.loseScores.get(match);
        int opponentGoals = win ? MainActivity.loseScores.get(match) : MainActivity.winScores.get(match);
        assertEquals(playerGoals + "  -  " + opponentGoals, game.scoreText.getText().toString());
        int rows = 0;
        // Seven rows are checked, the most goals a planned match may hold; one visible row stands
        // for each goal.
        for (int i = 0; i < 7; i++) {
            if (game.rowTexts.get(i).getVisibility() == android.view.View.VISIBLE) {
                rows++;
            }
        }
        assertEquals(playerGoals + opponentGoals, rows);
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void thePlanKeepsTheMatchRules() {
        MainActivity activity = AppTestSupport.startApp().get();
        DraftFragment draft = (DraftFragment) shown(activity);
        // The draft's eleven players, cast to the map type that planMatches takes.
        List<HashMap<String, Object>> squad = DraftTest.players(draft.cards).stream()
                .map(player -> (HashMap<String, Object>) player).collect(java.util.stream.Collectors.toList());

        List<List<Boolean>> plans = new ArrayList<>();
        // Thirty seeds check every match rule on many different plans.
        for (int seed = 0; seed < 30; seed++) {
            MainActivity.planMatches(squad, draft.rating, draft.chemistry, new Random(seed));
            // The four opponents of one plan are all different teams.
            assertEquals(4, new HashSet<>(MainActivity.opponentTeams).size());
            for (int match = 0; match < 4; match++) {
                int win = MainActivity.winScores.get(match);
                int lose = MainActivity.loseScores.get(match);
                List<Integer> minutes = MainActivity.goalMinutes.get(match);
                // Each match has a winner, no negative score and at most seven goals in total.
                assertTrue(win > lose && lose >= 0 && win + lose <= 7);
                // Every goal has its own minute, so the minutes also key the scorer map without
                // overlap.
                assertEquals(win + lose, new HashSet<>(minutes).size());
                Object club = PlayerDataSync.teams.get(MainActivity.opponentTeams.get(match)).get("id");
                for (int goal = 0; goal < minutes.size(); goal++) {
                    int minute = minutes.get(goal);
                    assertTrue(minute >= 1 && minute <= 90);
                    HashMap<String, Object> scorer = MainActivity.goalScorers.get(match).get(minute);
                    // The first win goals in the list belong to the winner, and the winner is the
                    // player when the match is planned as won; in a planned 3-1 loss, goals 0 to 2
                    // are the opponent's and goal 3 is the player's.
                    boolean playersGoal = (goal < win) == MainActivity.playerWins.get(match);
                    if (playersGoal) {
                        assertTrue(squad.contains(scorer));
                    } else {
                        // An opponent's goal is scored by a player of that opponent's club.
                        assertEquals(club, scorer.get("clubId"));
                    }
                }
            }
            plans.add(new ArrayList<>(MainActivity.playerWins));
        }
        // Across the thirty seeds the win/loss plans are not all the same.
        assertNotEquals(1, new HashSet<>(plans).size());

        // The win chance follows the rating and chemistry.
        int wins = 0;
        // Each seed adds one when the strongest setting (rating 99, chemistry 100) wins all
        // matches and takes one away when the weakest (60, 0) wins any; more than 10 over 25 seeds
        // shows that strength raises the chance.
        for (int seed = 0; seed < 25; seed++) {
            MainActivity.planMatches(squad, 99, 100, new Random(seed));
            wins += MainActivity.playerWins.contains(false) ? 0 : 1;
            MainActivity.planMatches(squad, 60, 0, new Random(seed));
            wins -= MainActivity.playerWins.contains(true) ? 1 : 0;
        }
        assertTrue(wins > 10);
    }

    @Test
    public void packsHoldSixPlayersOfTheirQualityFlaggedWhereNew() {
        AppTestSupport.startApp();
        // Owning the first goalkeeper lets the flag check cover an owned id whenever that player
        // is drawn.
        PlayerDataSync.myPlayerIds.add(PlayerDataSync.allPlayers.get("GK").get(0).get("id").toString());
        for (int type = 0; type <= 4; type++) {
            MainActivity.fillPacks(type, new Random(type));
            Set<Object> ids = new HashSet<>();
            for (int pack = 0; pack < 3; pack++) {
                // Each pack type has one quality letter per pack: 'S' must give silver cards, the
                // other letters gold, and 'P' also needs a rating of at least 80.
                char quality = MainActivity.PACK_QUALITIES[type].charAt(pack);
                assertEquals(6, MainActivity.packPlayers.get(pack).size());
                for (int i = 0; i < 6; i++) {
                    HashMap<String, Object> player = MainActivity.packPlayers.get(pack).get(i);
                    String color = player.get("color").toString();
                    ids.add(player.get("id"));
                    assertTrue(color, quality == 'S' ? color.endsWith("silver") : color.endsWith("gold"));
                    if (quality == 'P') {
                        assertTrue((Long) player.get("rating") >= 80);
                    }
                    // A player is flagged exactly when the club does not own his id yet.
                    assertEquals(!PlayerDataSync.myPlayerIds.contains(player.get("id").toString()),
                            MainActivity.packPlayerFlags.get(pack).get(i));
                }
            }
            // The three packs together hold 18 different players, so no player is repeated.
            assertEquals(18, ids.size());
        }
    }

    @Test
    public void openedPacksAddTheirNewPlayersToTheClub() throws Exception {
        MainActivity activity = AppTestSupport.startApp().get();
        // Pack type 4 with seed 1 gives a repeatable set of packs.
        MainActivity.fillPacks(4, new Random(1));
        // One player of the first pack is owned already.
        String owned = MainActivity.packPlayers.get(0).get(0).get("id").toString();
        PlayerDataSync.myPlayerIds.add(owned);
        // The flag is cleared by hand so it agrees with the ownership just added.
        MainActivity.packPlayerFlags.get(0).set(0, false);
        new com.zaltelin.newfut17Simulatordraft.customViews.ThreePacksDialog(activity).show(4);
        Dialog rewards = ShadowDialog.getLatestDialog();
        idle();

        // Opening the first pack adds its five unowned players and shows a new dialog above the
        // rewards.
        tap(rewards.findViewById(R.id.pack_1));
        AppTestSupport.waitUntil(() -> PlayerDataSync.myPlayers.size() == 5);
        assertTrue(ShadowDialog.getLatestDialog() != rewards);
        // Tapping the opened first pack again adds nothing: the two remaining packs bring the
        // total to 5 + 6 + 6 = 17.
        tap(rewards.findViewById(R.id.pack_1));
        tap(rewards.findViewById(R.id.pack_2));
        tap(rewards.findViewById(R.id.pack_3));
        AppTestSupport.waitUntil(() -> PlayerDataSync.myPlayers.size() == 17);
        assertEquals("CLOSE", text(rewards, R.id.no_thanks_text));
        // The club list is ordered by rating from highest to lowest.
        for (int i = 1; i < PlayerDataSync.myPlayers.size(); i++) {
            assertTrue((Long) PlayerDataSync.myPlayers.get(i - 1).get("rating") >= (Long) PlayerDataSync.myPlayers.get(i).get("rating"));
        }
        // The stored score counts the 17 players added.
        assertEquals(17, PreferenceManager.getDefaultSharedPreferences(activity).getInt("PLAYERS_SCORE", 0));
        File ids = new File(activity.getDir("data", Context.MODE_PRIVATE), "my_players_ids");
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(ids))) {
            // The saved id set holds 18 ids: the 17 new ones plus the one owned before.
            assertEquals(18, ((Set<?>) in.readObject()).size());
        }

        // After a restart the club holds them; the owned id found no player in the pack's place.
        AppTestSupport.startApp();
        assertEquals(18, PlayerDataSync.myPlayers.size());
        assertFalse(PlayerDataSync.myPlayers.isEmpty());
    }
}

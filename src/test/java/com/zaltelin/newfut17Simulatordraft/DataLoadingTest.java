/*
 * Starts the app under Robolectric against a JSON data file and checks what loading leaves behind.
 * That means the static player, legend, team and logic collections, the cache files in the private
 * data directory, the version counters in the default preferences, and the settings drawn from
 * them. Several tests start the app more than once in one method. Each later start meets the
 * caches and preferences the earlier one wrote, because startApp resets only static state. useData
 * swaps in an edited copy of the data for the starts that follow.
 */
package com.zaltelin.newfut17Simulatordraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.zaltelin.newfut17Simulatordraft.data.PlayerDataSync;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class DataLoadingTest {

    /**
     * The application context, used to read back the preferences and files the app wrote.
     */
    Context context = RuntimeEnvironment.getApplication();

    @After
    public void restoreData() {
        // Runs even when a test fails, so an edited data file never reaches the next test.
        AppTestSupport.useOriginalData();
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    File dataDir() {
        return context.getDir("data", Context.MODE_PRIVATE);
    }

    @Test
    public void firstStartDownloadsCachesAndReachesTheDraft() {
        // The five cache files a full download is expected to write.
        String[] caches = {"all_players", "legends", "teams", "logic_values", "sim_logic_values"};
        // The second start finds every cache lost, and fetches them all again.
        for (int start = 0; start < 2; start++) {
            // startApp resets the static collections first, so the counts below come from this
            // start's loading alone.
            MainActivity activity = AppTestSupport.startApp().get();

            assertFalse(MainActivity.loadingScreen.dialog.isShowing());
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            assertTrue(shown instanceof DraftFragment);
            // 23 drafted players, starters and bench together.
            assertEquals(23, AppSettings.squadSize);

            // allPlayers is keyed by position, so 13 counts position lists, not players.
            assertEquals(13, PlayerDataSync.allPlayers.size());
            assertEquals(2, PlayerDataSync.legends.size());
            assertEquals(10, PlayerDataSync.teams.size());
            // The sim logic values are held as Long, unlike the Integer logic values checked next.
            assertEquals(Arrays.asList(50L, 80L, 3L, 10L, 4L), PlayerDataSync.simLogicValues);
            // The logic values' type asks for Integer numbers.
            assertEquals(Integer.valueOf(60), PlayerDataSync.logicValues.get("DRAFT").get("GOLD_CHANCE"));
            for (String cache : caches) {
                // length() is 0 for a missing file, so this catches a cache that was never written
                // as well as an empty one.
                assertTrue(cache, new File(dataDir(), cache).length() > 0);
            }
            // The stored versions must equal the data file's: players 3, last update 1, logic 2,
            // sim logic 2; the ad frequency 3 must reach AppSettings.
            assertEquals(3, prefs().getInt("PLAYERS_VERSION", -1));
            assertEquals(1, prefs().getInt("NUM_OF_LAST_UPDATE", -1));
            assertEquals(2, prefs().getInt("LOGIC_VERSION", -1));
            assertEquals(2, prefs().getInt("SIM_LOGIC_VERSION", -1));
            assertEquals(3, AppSettings.adFrequency);

            for (String cache : caches) {
                // Deleting the caches while the stored versions stay makes the second pass show
                // that lost caches are fetched again.
                new File(dataDir(), cache).delete();
            }
        }
    }

    @Test
    public void secondStartReadsTheCachesAndAppliesNewUpdates() throws Exception {
        AppTestSupport.startApp().get();
        // The goalkeeper count from the unedited data, to compare with after the update.
        int goalkeepers = PlayerDataSync.allPlayers.get("GK").size();

        // Without the position lists in the database, only the caches can give the players.
        AppTestSupport.useData(data -> {
            for (String position : PlayerDataSync.positions) {
                data.remove(position);
            }
            try {
                // One keeper rated 97, added under GK.
                JSONObject player = new JSONObject("{\"id\":990,\"baseId\":990,\"name\":\"New Keeper\",\"rating\":97,"
                        + "\"position\":\"GK\",\"color\":\"gold\",\"nationId\":14,\"leagueId\":13,\"clubId\":1}");
                // The player goes in as a new UPDATES entry. The last update number rises above
                // the stored 1, and the next start is expected to apply it.
                data.getJSONArray("UPDATES").put(new JSONObject().put("GK", new JSONArray().put(player)));
                data.put("NUM_OF_LAST_UPDATE", 2);
            } catch (Exception e) {
                // JSONObject calls throw a checked exception that a Consumer cannot, so it is
                // rethrown unchecked.
                throw new RuntimeException(e);
            }
        });
        // The versions in preferences match the data, so the position lists can only come from the
        // cache files.
        AppTestSupport.startApp();

        assertEquals(13, PlayerDataSync.allPlayers.size());
        ArrayList<HashMap<String, Object>> keepers = PlayerDataSync.allPlayers.get("GK");
        assertEquals(goalkeepers + 1, keepers.size());
        // The 97 keeper sits at index 0, and the loop checks the list is in falling rating order,
        // pair by pair.
        assertEquals("New Keeper", keepers.get(0).get("name"));
        for (int i = 1; i < keepers.size(); i++) {
            assertTrue((Long) keepers.get(i - 1).get("rating") >= (Long) keepers.get(i).get("rating"));
        }
        assertEquals(2, prefs().getInt("NUM_OF_LAST_UPDATE", -1));
    }

    @Test
    public void ownedPlayerIdsAreLoadedIntoTheClub() throws Exception {
        AppTestSupport.startApp();
        // Ids of a silver and of a gold player, and one that no player has.
        String silver = PlayerDataSync.allPlayers.get("GK").get(4).get("id").toString();
        String gold = PlayerDataSync.allPlayers.get("ST").get(0).get("id").toString();
        // A serialized HashSet of id strings in my_players_ids, which the next start loads;
        // "123456" matches no player.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dataDir(), "my_players_ids")))) {
            out.writeObject(new HashSet<>(Arrays.asList(silver, gold, "123456")));
        }

        AppTestSupport.startApp();

        // The unknown id is dropped, leaving two, and the gold player comes before the silver one.
        assertEquals(2, PlayerDataSync.myPlayers.size());
        assertEquals(gold, PlayerDataSync.myPlayers.get(0).get("id").toString());
        assertEquals(silver, PlayerDataSync.myPlayers.get(1).get("id").toString());
        // The players score equals the number of owned players loaded, here 2.
        assertEquals(2, prefs().getInt("PLAYERS_SCORE", 0));

        // A start that downloads a new players version loads them as well.
        AppTestSupport.useData(data -> put(data, "PLAYERS_VERSION", 4));
        // Version 4 is above the stored 3, so this start downloads the players again and must
        // still load the owned ones.
        AppTestSupport.startApp();
        assertEquals(4, prefs().getInt("PLAYERS_VERSION", -1));
        assertEquals(2, PlayerDataSync.myPlayers.size());
        assertEquals(gold, PlayerDataSync.myPlayers.get(0).get("id").toString());
        assertEquals(silver, PlayerDataSync.myPlayers.get(1).get("id").toString());
    }

    @Test
    public void memoryModesReachTheSettings() throws Exception {
        // Mode 0: not enough memory.
        AppTestSupport.useData(data -> put(data, "MEMORY_MODE", 0));
        // Each start here reads the memory mode from the edited data into AppSettings.
        AppTestSupport.startApp();
        assertEquals(0, AppSettings.memoryMode);
        assertFalse(AppSettings.enoughMemory);

        // Mode 1: enough, and remembered as faces seen.
        AppTestSupport.useData(data -> put(data, "MEMORY_MODE", 1));
        AppTestSupport.startApp();
        assertEquals(1, AppSettings.memoryMode);
        assertTrue(AppSettings.enoughMemory);
        // Mode 1 also stores HAS_SEEN_FACES_BEFORE as 1.
        assertEquals(1, prefs().getInt("HAS_SEEN_FACES_BEFORE", -1));

        // Mode 2 after a new players version: the faces flag is reset, so not enough.
        AppTestSupport.useData(data -> {
            put(data, "MEMORY_MODE", 2);
            put(data, "PLAYERS_VERSION", 4);
        });
        // The first start stored players version 3, so 4 is new here.
        AppTestSupport.startApp();
        assertEquals(2, AppSettings.memoryMode);
        assertFalse(AppSettings.enoughMemory);

        // Mode 3 asks NUM_OF_FULL_DRAFTS: fewer full drafts than that leave it off.
        AppTestSupport.useData(data -> {
            put(data, "MEMORY_MODE", 3);
            put(data, "NUM_OF_FULL_DRAFTS", 100);
            put(data, "PLAYERS_VERSION", 4);
        });
        AppTestSupport.startApp();
        assertEquals(3, AppSettings.memoryMode);
        assertFalse(AppSettings.enoughMemory);

        // ... as many turn it on for good.
        int drafts = prefs().getInt("FULL_DRAFTS_COUNT", 0);
        AppTestSupport.useData(data -> {
            put(data, "MEMORY_MODE", 3);
            put(data, "NUM_OF_FULL_DRAFTS", drafts);
            put(data, "PLAYERS_VERSION", 4);
        });
        AppTestSupport.startApp();
        assertTrue(AppSettings.enoughMemory);
        // Reaching the threshold sets enoughMemory and stores the faces flag as 1.
        assertEquals(1, prefs().getInt("HAS_SEEN_FACES_BEFORE", -1));
    }

    /**
     * Wraps JSONObject.put's checked exception so the call fits in a useData lambda.
     */
    static void put(JSONObject data, String key, int value) {
        try {
            data.put(key, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

/*
 * Loads the app's player catalogue, legends, teams, two sets of logic values and several settings
 * from a Firebase Realtime Database. Each data set is cached in private files and shared
 * preferences, so later starts read local copies whenever the stored version numbers match the
 * server's. The constructor starts InitTask, whose onPreExecute issues single-value reads; each
 * reply comes back through a ValueListener whose key picks the handler method. Results land in
 * public static fields shared with the rest of the app, and the loading screen's progress bar is
 * animated as stages complete. The catalogue path ends in loadPlayers, in loadUpdates or in
 * AllPlayersLoader's onLoadFinished, and each of these dismisses the dialog and notifies a
 * DraftFragment.
 */
package com.zaltelin.newfut17Simulatordraft.data;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import com.zaltelin.newfut17Simulatordraft.AppSettings;
import com.zaltelin.newfut17Simulatordraft.DraftFragment;
import com.zaltelin.newfut17Simulatordraft.MainActivity;
import com.zaltelin.newfut17Simulatordraft.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlayerDataSync {

    /**
     * Maps a position code to its list of player maps. loadPlayers fills it one position at a time
     * and uses its size to count arrivals; AllPlayersLoader replaces it whole from the
     * "all_players" file.
     */
    public static HashMap<String, ArrayList<HashMap<String, Object>>> allPlayers = new HashMap<>();

    /**
     * Same shape as allPlayers, replaced whole from the LEGENDS node or the "legends" file. A
     * missing node makes getValue return null, which loadMyPlayers checks for.
     */
    public static HashMap<String, ArrayList<HashMap<String, Object>>> legends = new HashMap<>();

    /**
     * Two-level integer map from the PLAYER_LOGIC node or the "logic_values" file, refreshed
     * whenever LOGIC_VERSION differs from the stored version.
     */
    public static HashMap<String, HashMap<String, Integer>> logicValues = new HashMap<>();

    /**
     * Whole numbers from the SIM_LOGIC node or the "sim_logic_values" file, refreshed whenever
     * SIM_LOGIC_VERSION differs from the stored version.
     */
    public static ArrayList<Long> simLogicValues = new ArrayList<>();

    /**
     * Replaced whole from the TEAMS node or the "teams" file.
     */
    public static ArrayList<HashMap<String, Object>> teams = new ArrayList<>();

    /**
     * 13 codes. loadPlayers treats a map holding all of them as complete.
     */
    public static List<String> positions = Arrays.asList(
            "ST", "LW", "RW", "CF", "CAM", "LM", "CM", "RM", "CDM", "LB", "CB", "RB", "GK"
    );

    /**
     * Players whose id is in myPlayerIds, sorted by descending rating. loadMyPlayers only appends
     * to this list and never clears it.
     */
    public static ArrayList<HashMap<String, Object>> myPlayers = new ArrayList<>();

    /**
     * Read from the "my_players_ids" file by loadMyPlayerIds. If that read fails it stays null
     * until InitTask puts an empty set here.
     */
    public static Set<String> myPlayerIds;
    /**
     * Set true by InitTask when no id file could be read, by loadPlayers once every position has
     * arrived, and at the end of loadMyPlayers.
     */
    public static boolean playersLoaded = false;

    /**
     * Root reference; every read below is a single-value read of one of its children.
     */
    DatabaseReference database;

    /**
     * Each pair holds a server value and the value stored in prefs. Prefs are read with a default
     * of -1, so a first start matches only if the server itself holds -1.
     */
    int playersVersion;
    int localPlayersVersion;
    int logicVersion;
    int localLogicVersion;
    int simLogicVersion;
    int localSimLogicVersion;
    /**
     * Count of updates already applied locally versus the count on the server. Their difference is
     * how many UPDATES children get fetched: local 3 and server 5 fetch children "3" and "4".
     */
    int localNumOfLastUpdate;
    int numOfLastUpdate;
    /**
     * Set by loadNumOfLastUpdate. It decides whether AllPlayersLoader requests updates and whether
     * its onLoadFinished closes the loading screen.
     */
    boolean hasUpdates = false;
    /**
     * Incremented once per loadUpdates call and compared with numOfLastUpdate -
     * localNumOfLastUpdate to detect the last update.
     */
    int updatesReceived = 0;

    /**
     * Used for its private data directory and its fragment manager.
     */
    MainActivity activity;
    /**
     * Default shared preferences holding the stored versions, the update count, the loaded flags
     * and the memory-related counters.
     */
    SharedPreferences prefs;

    // Dispatches each database read to the handler registered for its key
    private class ValueListener implements ValueEventListener {

        /**
         * Selects the handler in onDataChange.
         */
        String key;
        /**
         * Set only for ALL_PLAYERS reads, where it carries the position code that loadPlayers uses
         * as the map key.
         */
        String extra;

        public ValueListener(String key) {
            this.key = key;
        }

        public ValueListener(String key, String extra) {
            this.key = key;
            this.extra = extra;
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // There is no default branch, so a key not listed here is ignored.
            switch (key) {
                case "PLAYERS_VERSION":
                    checkPlayersVersion(dataSnapshot);
                    break;
                case "ALL_PLAYERS":
                    loadPlayers(dataSnapshot, extra);
                    break;
                case "NUM_OF_LAST_UPDATE":
                    loadNumOfLastUpdate(dataSnapshot);
                    break;
                // Reads the same NUM_OF_LAST_UPDATE node, but only stores the count; it does not
                // start the cached load the way NUM_OF_LAST_UPDATE does.
                case "JUST_SAVE_NUM_OF_LAST_UPDATE":
                    saveNumOfLastUpdate(dataSnapshot);
                    break;
                case "UPDATES":
                    loadUpdates(dataSnapshot);
                    break;
                case "LEGENDS":
                    loadLegends(dataSnapshot);
                    break;
                case "LOGIC_VERSION":
                    checkLogicVersion(dataSnapshot);
                    break;
                case "PLAYER_LOGIC":
                    loadPlayerLogic(dataSnapshot);
                    break;
                case "AD_FREQUENCY":
                    loadAdFrequency(dataSnapshot);
                    break;
                case "IS_ENOUGH_MEMORY":
                    loadEnoughMemoryFlag(dataSnapshot);
                    break;
                case "TEAMS":
                    loadTeams(dataSnapshot);
                    break;
                case "SIM_LOGIC_VERSION":
                    checkSimLogicVersion(dataSnapshot);
                    break;
                case "SIM_LOGIC":
                    loadSimLogic(dataSnapshot);
                    break;
                case "MEMORY_MODE":
                    applyMemoryMode(dataSnapshot);
                    break;
                case "NUM_OF_FULL_DRAFTS":
                    applyNumOfFullDrafts(dataSnapshot);
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
            // Only logs. No handler runs for this key, so nothing that depends on this read takes
            // place.
            Log.w("blah", "Failed to read value: " + key, error.toException());
        }
    }

    /**
     * The handlers use MainActivity.loadingScreen, so the loading screen must exist before replies
     * arrive.
     */
    public PlayerDataSync(MainActivity activity) {
        Log.i("blah", "Accessing DB...");
        this.activity = activity;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        database = FirebaseDatabase.getInstance().getReference();
        // All of InitTask's work happens in onPreExecute, which runs on the calling thread before
        // the empty background step.
        new InitTask().execute();
    }

    /**
     * doInBackground only returns; the reads are issued from onPreExecute.
     */
    private class InitTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... params) {
            return "Done";
        }

        @Override
        protected void onPostExecute(String result) {

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPreExecute() {

            // These four reads are in flight together, and their replies can arrive in any order.
            database.child("PLAYERS_VERSION").addListenerForSingleValueEvent(new ValueListener("PLAYERS_VERSION"));
            database.child("LOGIC_VERSION").addListenerForSingleValueEvent(new ValueListener("LOGIC_VERSION"));
            database.child("SIM_LOGIC_VERSION").addListenerForSingleValueEvent(new ValueListener("SIM_LOGIC_VERSION"));
            database.child("AD_FREQUENCY").addListenerForSingleValueEvent(new ValueListener("AD_FREQUENCY"));

            // This runs synchronously inside onPreExecute on the main thread. Firebase delivers
            // its callbacks on that thread, so myPlayerIds is set before any handler can reach
            // loadMyPlayers.
            loadMyPlayerIds();

            // An empty set gives loadMyPlayers something to test ids against when no id file
            // exists.
            if (myPlayerIds == null) {
                myPlayerIds = new HashSet<>();
                playersLoaded = true;
            }

            // The value stays -1 until LegendsSaver has written the file, so a start that never
            // completed a save downloads the legends again.
            if (prefs.getInt("LEGENDS_LOADED", -1) == -1) {
                database.child("LEGENDS").addListenerForSingleValueEvent(new ValueListener("LEGENDS"));
            }
            else {
                new LegendsLoader().execute();
            }

            // Same rule as for legends: TeamsSaver sets the flag only after it has written the
            // file.
            if (prefs.getInt("TEAMS_LOADED", -1) == -1) {
                database.child("TEAMS").addListenerForSingleValueEvent(new ValueListener("TEAMS"));
            }
            else {
                new TeamsLoader().execute();
            }
        }
    }

    /**
     * On a match, the cached catalogue plus any pending updates are used. On a mismatch, the
     * handler resets HAS_SEEN_FACES_BEFORE, stores the server update count without fetching
     * updates, and downloads all 13 positions. MEMORY_MODE is requested afterwards in both
     * branches, so applyMemoryMode sees the reset value, because apply updates the in-memory
     * preferences at once.
     */
    private void checkPlayersVersion(DataSnapshot dataSnapshot) {
        // toInt casts to Long, so the node must exist and hold a whole number.
        playersVersion = toInt(dataSnapshot.getValue(new GenericTypeIndicator<Long>() {}));
        localPlayersVersion = prefs.getInt("PLAYERS_VERSION", -1);

        if (playersVersion == localPlayersVersion) {
            Log.i("blah", "Players Version MATCHED");
            database.child("NUM_OF_LAST_UPDATE").addListenerForSingleValueEvent(new ValueListener("NUM_OF_LAST_UPDATE"));
        }
        else {
            Log.i("blah", "Players Version DIDN'T MATCH");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("HAS_SEEN_FACES_BEFORE", 0);
            editor.apply();
            database.child("NUM_OF_LAST_UPDATE").addListenerForSingleValueEvent(new ValueListener("JUST_SAVE_NUM_OF_LAST_UPDATE"));

            for (int i = 0; i < positions.size(); i++) {
                // There is one read per position, and each reply counts toward the 13 that
                // loadPlayers waits for.
                database.child(positions.get(i)).addListenerForSingleValueEvent(new ValueListener("ALL_PLAYERS", positions.get(i)));
            }

        }

        database.child("MEMORY_MODE").addListenerForSingleValueEvent(new ValueListener("MEMORY_MODE"));

        Runtime.getRuntime().gc();
    }

    /**
     * put replaces an existing entry, so a repeated position does not raise the count. With 13
     * positions, the fifth arrival moves the bar to 33, the tenth to 66, and the thirteenth takes
     * the final branch.
     */
    private void loadPlayers(DataSnapshot dataSnapshot, String position) {

        GenericTypeIndicator<ArrayList<HashMap<String, Object>>> type = new GenericTypeIndicator<ArrayList<HashMap<String, Object>>>() {};

        allPlayers.put(position, dataSnapshot.getValue(type));
        Log.d("blah", position + " loaded");

        if (allPlayers.size() == 5) {
            animateProgress(33, 1000);
        }
        else if (allPlayers.size() == 10) {
            animateProgress(66, 1000);
        }
        else if (allPlayers.size() == positions.size()) {
            // Runs only once every position is present, so owned players can be found under any
            // position.
            loadMyPlayers();
            playersLoaded = true;
            SharedPreferences.Editor editor = prefs.edit();
            // The version is stored only after all positions have arrived, so a download
            // interrupted earlier is repeated on the next start.
            editor.putInt("PLAYERS_VERSION", playersVersion);
            editor.apply();
            animateProgress(100, 1000);
            // The 1000 ms delay equals the animation's duration, so the bar reaches 100 before the
            // dialog closes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.loadingScreen.dialog.dismiss();
                    // Only a DraftFragment currently in fragment_container is told that the data
                    // is ready.
                    if (activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DraftFragment)
                        ((DraftFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).onDataLoaded();
                }
            }, 1000);
            // Writes the complete map to the "all_players" file in the background.
            new AllPlayersSaver().execute();
        }

        Runtime.getRuntime().gc();
    }

    /**
     * The stored count defaults to 0. For example, stored 3 against server 5 sets hasUpdates, and
     * AllPlayersLoader then reads both counts from these fields.
     */
    private void loadNumOfLastUpdate(DataSnapshot dataSnapshot) {
        numOfLastUpdate = toInt(dataSnapshot.getValue(new GenericTypeIndicator<Long>() {}));
        localNumOfLastUpdate = prefs.getInt("NUM_OF_LAST_UPDATE", 0);
        if (localNumOfLastUpdate < numOfLastUpdate) {
            hasUpdates = true;
        }

        new AllPlayersLoader().execute();

        // Moves the bar only to 50; the final step comes from AllPlayersLoader or loadUpdates.
        animateProgress(50, 1000);

        Runtime.getRuntime().gc();
    }

    /**
     * Stores only the server count. localNumOfLastUpdate and hasUpdates stay unchanged, so no
     * update is fetched on this path.
     */
    private void saveNumOfLastUpdate(DataSnapshot dataSnapshot) {
        numOfLastUpdate = toInt(dataSnapshot.getValue(new GenericTypeIndicator<Long>() {}));
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("NUM_OF_LAST_UPDATE", numOfLastUpdate);
        editor.apply();
    }

    /**
     * Each update child maps position codes to lists of new players. Players are appended only to
     * positions already in allPlayers; unknown codes and empty lists are skipped.
     */
    private void loadUpdates(DataSnapshot dataSnapshot) {

        GenericTypeIndicator<HashMap<String, ArrayList<HashMap<String, Object>>>> type = new GenericTypeIndicator<HashMap<String, ArrayList<HashMap<String, Object>>>>() {};

        Log.d("blah", "Loading update...");

        HashMap<String, ArrayList<HashMap<String, Object>>> updates = dataSnapshot.getValue(type);
        for (Map.Entry<String, ArrayList<HashMap<String, Object>>> entry : updates.entrySet()) {
            if (allPlayers.get(entry.getKey()) != null) {
                if (!entry.getValue().isEmpty()) {
                    for (HashMap<String, Object> player : entry.getValue()) {
                        allPlayers.get(entry.getKey()).add(player);
                    }
                }
            }
        }
        updatesReceived++;
        // Once every pending update has arrived, persist and finish loading
        if (updatesReceived == numOfLastUpdate - localNumOfLastUpdate) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("NUM_OF_LAST_UPDATE", numOfLastUpdate);
            editor.apply();
            // Appended players sit at the end of their list, so every position list is sorted
            // again by descending rating.
            for (ArrayList<HashMap<String, Object>> list : allPlayers.values()) {
                Collections.sort(list, new RatingComparator());
            }
            animateProgress(100, 1000);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.loadingScreen.dialog.dismiss();
                    if (activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DraftFragment)
                        ((DraftFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).onDataLoaded();
                }
            }, 1000);
            new AllPlayersSaver().execute();
        }

        Runtime.getRuntime().gc();
    }

    /**
     * Replaces the whole legends map; LegendsSaver then writes the file and sets LEGENDS_LOADED.
     */
    private void loadLegends(DataSnapshot dataSnapshot) {
        GenericTypeIndicator<HashMap<String, ArrayList<HashMap<String, Object>>>> type = new GenericTypeIndicator<HashMap<String, ArrayList<HashMap<String, Object>>>>() {};

        legends = dataSnapshot.getValue(type);

        new LegendsSaver().execute();

        Runtime.getRuntime().gc();
    }

    /**
     * On a match, the "logic_values" file is read; otherwise PLAYER_LOGIC is downloaded.
     * LogicValuesSaver stores the new version only after writing the file.
     */
    private void checkLogicVersion(DataSnapshot dataSnapshot) {

        logicVersion = toInt(dataSnapshot.getValue(new GenericTypeIndicator<Long>() {}));
        localLogicVersion = prefs.getInt("LOGIC_VERSION", -1);

        if (logicVersion == localLogicVersion) {
            Log.i("blah", "Logic version MATCHED");
            new LogicValuesLoader().execute();
        }
        else {
            Log.i("blah", "Logic version DIDN'T MATCH");
            database.child("PLAYER_LOGIC").addListenerForSingleValueEvent(new ValueListener("PLAYER_LOGIC"));
        }

        Runtime.getRuntime().gc();
    }

    private void loadPlayerLogic(DataSnapshot dataSnapshot) {

        GenericTypeIndicator<HashMap<String, HashMap<String, Integer>>> type = new GenericTypeIndicator<HashMap<String, HashMap<String, Integer>>>() {};

        logicValues = dataSnapshot.getValue(type);

        new LogicValuesSaver().execute();

        Runtime.getRuntime().gc();
    }

    private void loadAdFrequency(DataSnapshot dataSnapshot) {

        GenericTypeIndicator<Long> type = new GenericTypeIndicator<Long>() {};

        // The server value is stored as is, with no range check.
        AppSettings.adFrequency = toInt(dataSnapshot.getValue(type));

        Log.i("blah", "Ad frequency = " + AppSettings.adFrequency);

        Runtime.getRuntime().gc();
    }

    /**
     * A value of 1 turns the flag on; any other value leaves AppSettings.enoughMemory as it was.
     */
    private void loadEnoughMemoryFlag(DataSnapshot dataSnapshot) {

        GenericTypeIndicator<Long> type = new GenericTypeIndicator<Long>() {};

        int isEnoughMemory = toInt(dataSnapshot.getValue(type));

        if (isEnoughMemory == 1) {
            AppSettings.enoughMemory = true;
        }

        Runtime.getRuntime().gc();
    }

    private void loadTeams(DataSnapshot dataSnapshot) {
        GenericTypeIndicator<ArrayList<HashMap<String, Object>>> type = new GenericTypeIndicator<ArrayList<HashMap<String, Object>>>() {};

        // A missing node makes this null; TeamsSaver then writes whatever was read.
        teams = dataSnapshot.getValue(type);

        new TeamsSaver().execute();

        Runtime.getRuntime().gc();
    }

    /**
     * Works like checkLogicVersion, using the SIM_LOGIC node and the "sim_logic_values" file.
     */
    private void checkSimLogicVersion(DataSnapshot dataSnapshot) {

        simLogicVersion = toInt(dataSnapshot.getValue(new GenericTypeIndicator<Long>() {}));
        localSimLogicVersion = prefs.getInt("SIM_LOGIC_VERSION", -1);

        if (simLogicVersion == localSimLogicVersion) {
            Log.i("blah", "Sim Logic version MATCHED");
            new SimLogicLoader().execute();
        }
        else {
            Log.i("blah", "Sim Logic version DIDN'T MATCH");
            database.child("SIM_LOGIC").addListenerForSingleValueEvent(new ValueListener("SIM_LOGIC"));
        }

        Runtime.getRuntime().gc();
    }

    /**
     * SimLogicSaver stores simLogicVersion after writing the file, so the next start with the same
     * server version reads the cache.
     */
    private void loadSimLogic(DataSnapshot dataSnapshot) {

        GenericTypeIndicator<ArrayList<Long>> type = new GenericTypeIndicator<ArrayList<Long>>() {};

        simLogicValues = dataSnapshot.getValue(type);

        new SimLogicSaver().execute();

        Runtime.getRuntime().gc();
    }

    /**
     * The mode decides AppSettings.enoughMemory. Mode 0 turns it off, and mode 1 turns it on and
     * records HAS_SEEN_FACES_BEFORE as 1. Modes 2 and 3 follow that stored flag, which defaults to
     * 1 when absent. Any other value changes neither setting.
     */
    private void applyMemoryMode(DataSnapshot dataSnapshot) {

        Long mode = dataSnapshot.getValue(new GenericTypeIndicator<Long>() {});

        // mode is unboxed here, so the MEMORY_MODE node must exist.
        switch (mode.intValue()) {
            case 0:
                AppSettings.enoughMemory = false;
                AppSettings.memoryMode = 0;
                break;
            case 1:
                AppSettings.enoughMemory = true;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("HAS_SEEN_FACES_BEFORE", 1);
                editor.apply();
                AppSettings.memoryMode = 1;
                break;
            case 2:
                // After a players version change, checkPlayersVersion has set the flag to 0, so
                // mode 2 then gives false.
                if (prefs.getInt("HAS_SEEN_FACES_BEFORE", 1) == 1) {
                    AppSettings.enoughMemory = true;
                } else {
                    AppSettings.enoughMemory = false;
                }
                AppSettings.memoryMode = 2;
                break;
            case 3:
                if (prefs.getInt("HAS_SEEN_FACES_BEFORE", 1) == 1) {
                    AppSettings.enoughMemory = true;
                } else {
                    // In this branch enoughMemory is not set here; applyNumOfFullDrafts sets it
                    // once the threshold arrives.
                    database.child("NUM_OF_FULL_DRAFTS").addListenerForSingleValueEvent(new ValueListener("NUM_OF_FULL_DRAFTS"));
                }
                AppSettings.memoryMode = 3;
                break;
        }

        Runtime.getRuntime().gc();
    }

    /**
     * Compares the stored FULL_DRAFTS_COUNT, which defaults to 0, with the server threshold. For
     * example, a count of 4 against 5 gives false, while 5 against 5 gives true and records
     * HAS_SEEN_FACES_BEFORE, so later starts in mode 2 or 3 turn the flag on directly.
     */
    private void applyNumOfFullDrafts(DataSnapshot dataSnapshot) {
        Long numOfFullDrafts = dataSnapshot.getValue(new GenericTypeIndicator<Long>() {});
        int draftsCount = prefs.getInt("FULL_DRAFTS_COUNT", 0);
        // The int is widened and compared with the unboxed Long, so the node must exist.
        if (draftsCount >= numOfFullDrafts) {
            AppSettings.enoughMemory = true;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("HAS_SEEN_FACES_BEFORE", 1);
            editor.apply();
        } else {
            AppSettings.enoughMemory = false;
        }
        Runtime.getRuntime().gc();
    }

    /**
     * Runs the file read off the main thread, then collects owned players and requests each
     * pending update by index. Both update counts must already be set by loadNumOfLastUpdate
     * before execute is called.
     */
    private class AllPlayersLoader extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... params) {

            File path = activity.getDir("data", Context.MODE_PRIVATE);
            File file = new File(path, "all_players");
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                // Replaces the whole map. Any positions already downloaded in this session are
                // dropped.
                allPlayers = (HashMap<String, ArrayList<HashMap<String, Object>>>) in.readObject();
                in.close();
                loadMyPlayers();
                if(hasUpdates) {
                    // Indices run from the stored count up to the server count minus one, so
                    // stored 3 and server 5 request UPDATES/3 and UPDATES/4.
                    for (int i = localNumOfLastUpdate; i < numOfLastUpdate; i++) {
                        database.child("UPDATES").child(String.valueOf(i)).addListenerForSingleValueEvent(new ValueListener("UPDATES"));
                    }
                }

                Runtime.getRuntime().gc();
            }
            catch (Exception e) {
                Log.w("blah", "Error during loading DB from local storage." + e.getMessage());
                // A missing or unreadable cache is downloaded again, as for a new players version,
                // and loadPlayers ends the loading.
                database.child("NUM_OF_LAST_UPDATE").addListenerForSingleValueEvent(new ValueListener("JUST_SAVE_NUM_OF_LAST_UPDATE"));
                for (int i = 0; i < positions.size(); i++) {
                    database.child(positions.get(i)).addListenerForSingleValueEvent(new ValueListener("ALL_PLAYERS", positions.get(i)));
                }
                // This result keeps onLoadFinished from closing the loading screen.
                return "Failed";
            }

            return "Done";
        }

        @Override
        protected void onPostExecute(String result) {
            onLoadFinished(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onLoadProgress(values);
        }

        protected void onLoadProgress(Integer... values) {

        }

        protected void onLoadFinished(String result) {
            Log.i("blah", "Finished Loading DB from local storage.");

            // When updates are pending, loadUpdates dismisses the loading screen instead of this
            // method, and after a failed read loadPlayers does.
            if (!hasUpdates && result.equals("Done")) {
                AppSettings.startProgress = 15;
                animateProgress(100, 1000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.loadingScreen.dialog.dismiss();
                        if (activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DraftFragment)
                            ((DraftFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).onDataLoaded();
                    }
                }, 1000);
            }
        }

        @Override
        protected void onPreExecute() {
            Log.i("blah", "Loading DB from local storage...");
        }
    }

    /**
     * Both success and failure return "Done", and onLoadFinished only logs, so this task does not
     * close the loading screen.
     */
    private class LegendsLoader extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... params) {

            File path = activity.getDir("data", Context.MODE_PRIVATE);
            File file = new File(path, "legends");
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                // Replaces the whole legends map. loadMyPlayers uses whichever map this field
                // holds when it runs.
                legends = (HashMap<String, ArrayList<HashMap<String, Object>>>) in.readObject();
                in.close();
                Runtime.getRuntime().gc();
            }
            catch (Exception e) {
                Log.w("blah", "Error during loading legends from local storage." + e.getMessage());
                // An unreadable cache is fetched again, as on a first start.
                database.child("LEGENDS").addListenerForSingleValueEvent(new ValueListener("LEGENDS"));
            }

            return "Done";
        }

        @Override
        protected void onPostExecute(String result) {
            onLoadFinished(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onLoadProgress(values);
        }

        protected void onLoadProgress(Integer... values) {

        }

        protected void onLoadFinished(String result) {
            Log.i("blah", "Finished Loading legends from local storage.");
        }

        @Override
        protected void onPreExecute() {
            Log.i("blah", "Loading legends from local storage...");
        }
    }

    /**
     * Follows the same steps as LegendsLoader, applied to the "teams" file and the TEAMS node.
     */
    private class TeamsLoader extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... params) {

            File path = activity.getDir("data", Context.MODE_PRIVATE);
            File file = new File(path, "teams");
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                teams = (ArrayList<HashMap<String, Object>>) in.readObject();
                in.close();
                Runtime.getRuntime().gc();
            }
            catch (Exception e) {
                Log.w("blah", "Error during loading teams from local storage." + e.getMessage());
                // An unreadable cache is fetched again, as on a first start.
                database.child("TEAMS").addListenerForSingleValueEvent(new ValueListener("TEAMS"));
            }

            return "Done";
        }

        @Override
        protected void onPostExecute(String result) {
            onLoadFinished(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onLoadProgress(values);
        }

        protected void onLoadProgress(Integer... values) {

        }

        protected void onLoadFinished(String result) {
            Log.i("blah", "Finished Loading teams from local storage.");
        }

        @Override
        protected void onPreExecute() {
            Log.i("blah", "Loading teams from local storage...");
        }
    }

    /**
     * Runs only after checkLogicVersion found the stored version equal to the server's.
     */
    private class LogicValuesLoader extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... params) {

            File path = activity.getDir("data", Context.MODE_PRIVATE);
            File file = new File(path, "logic_values");
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                logicValues = (HashMap<String, HashMap<String, Integer>>) in.readObject();
                in.close();
                Runtime.getRuntime().gc();
            }
            catch (Exception e) {
                Log.w("blah", "Error during loading logic values from local storage." + e.getMessage());
                // An unreadable cache is fetched again, as on a first start.
                database.child("PLAYER_LOGIC").addListenerForSingleValueEvent(new ValueListener("PLAYER_LOGIC"));
            }

            return "Done";
        }

        @Override
        protected void onPostExecute(String result) {
            onLoadFinished(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onLoadProgress(values);
        }

        protected void onLoadProgress(Integer... values) {

        }

        protected void onLoadFinished(String result) {
            Log.i("blah", "Finished Loading logic values from local storage.");
        }

        @Override
        protected void onPreExecute() {
            Log.i("blah", "Loading logic values from local storage...");
        }
    }

    /**
     * Runs only after checkSimLogicVersion found the stored version equal to the server's.
     */
    private class SimLogicLoader extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... params) {

            File path = activity.getDir("data", Context.MODE_PRIVATE);
            File file = new File(path, "sim_logic_values");
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                simLogicValues = (ArrayList<Long>) in.readObject();
                in.close();
                Runtime.getRuntime().gc();
            }
            catch (Exception e) {
                Log.w("blah", "Error during loading sim logic values from local storage." + e.getMessage());
                // An unreadable cache is fetched again, as on a first start.
                database.child("SIM_LOGIC").addListenerForSingleValueEvent(new ValueListener("SIM_LOGIC"));
            }

            return "Done";
        }

        @Override
        protected void onPostExecute(String result) {
            onLoadFinished(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onLoadProgress(values);
        }

        protected void onLoadProgress(Integer... values) {

        }

        protected void onLoadFinished(String result) {
            Log.i("blah", "Finished Loading Sim logic values from local storage.");
        }

        @Override
        protected void onPreExecute() {
            Log.i("blah", "Loading sim logic values from local storage...");
        }
    }

    /**
     * Writes the whole allPlayers map; no flag waits for this write. By the time it runs,
     * loadPlayers or loadUpdates has already stored the players version or the update count.
     */
    private class AllPlayersSaver extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... params) {

            File path = activity.getDir("data", Context.MODE_PRIVATE);
            File file = new File(path, "all_players");
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(allPlayers);
                out.flush();
                out.close();
                Runtime.getRuntime().gc();
            }
            catch (Exception e) {
                // A failed write is only logged, and the stored version or count stays as it was.
                Log.w("blah", "Error during saving to local storage." + e.getMessage());
            }

            return "Done";
        }

        @Override
        protected void onPostExecute(String result) {
            onSaveFinished(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onSaveProgress(values);
        }

        protected void onSaveProgress(Integer... values) {

        }

        protected void onSaveFinished(String result) {

        }

        @Override
        protected void onPreExecute() {
            Log.i("blah", "Saving DB to local storage...");
        }
    }

    /**
     * Serialises the legends map to the "legends" file in the data directory.
     */
    private class LegendsSaver extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... params) {

            File path = activity.getDir("data", Context.MODE_PRIVATE);
            File file = new File(path, "legends");
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(legends);
                out.flush();
                out.close();
                // The flag is set only once the file is written, so a failed write fetches
                // the legends again on the next start.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("LEGENDS_LOADED", 1);
                editor.apply();
                Runtime.getRuntime().gc();
            }
            catch (Exception e) {
                Log.w("blah", "Error during saving to local storage." + e.getMessage());
            }

            return "Done";
        }

        @Override
        protected void onPostExecute(String result) {
            onSaveFinished(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onSaveProgress(values);
        }

        protected void onSaveProgress(Integer... values) {

        }

        protected void onSaveFinished(String result) {

        }

        @Override
        protected void onPreExecute() {
            Log.i("blah", "Saving legends to local storage...");
        }
    }

    /**
     * Serialises the teams list to the "teams" file, the one TeamsLoader reads.
     */
    private class TeamsSaver extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... params) {

            File path = activity.getDir("data", Context.MODE_PRIVATE);
            File file = new File(path, "teams");
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(teams);
                out.flush();
                out.close();
                // As with legends, the flag waits for the file write.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("TEAMS_LOADED", 1);
                editor.apply();
                Runtime.getRuntime().gc();
            }
            catch (Exception e) {
                Log.w("blah", "Error during saving to local storage." + e.getMessage());
            }

            return "Done";
        }

        @Override
        protected void onPostExecute(String result) {
            onSaveFinished(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onSaveProgress(values);
        }

        protected void onSaveProgress(Integer... values) {

        }

        protected void onSaveFinished(String result) {

        }

        @Override
        protected void onPreExecute() {
            Log.i("blah", "Saving teams to local storage...");
        }
    }

    /**
     * Serialises logicValues to the "logic_values" file, the one LogicValuesLoader reads.
     */
    private class LogicValuesSaver extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... params) {

            File path = activity.getDir("data", Context.MODE_PRIVATE);
            File file = new File(path, "logic_values");
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(logicValues);
                out.flush();
                out.close();
                // Stored once the file is written, so the next start with the same server
                // version reads the cached file.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("LOGIC_VERSION", logicVersion);
                editor.apply();
                Runtime.getRuntime().gc();
            }
            catch (Exception e) {
                Log.w("blah", "Error during saving to local storage." + e.getMessage());
            }

            return "Done";
        }

        @Override
        protected void onPostExecute(String result) {
            onSaveFinished(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onSaveProgress(values);
        }

        protected void onSaveProgress(Integer... values) {

        }

        protected void onSaveFinished(String result) {

        }

        @Override
        protected void onPreExecute() {
            Log.i("blah", "Saving logic values to local storage...");
        }
    }

    /**
     * Serialises simLogicValues to the "sim_logic_values" file, the one SimLogicLoader reads.
     */
    private class SimLogicSaver extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... params) {

            File path = activity.getDir("data", Context.MODE_PRIVATE);
            File file = new File(path, "sim_logic_values");
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(simLogicValues);
                out.flush();
                out.close();
                // Stored once the file is written, so the next start with the same server
                // version reads the cached file.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("SIM_LOGIC_VERSION", simLogicVersion);
                editor.apply();
                Runtime.getRuntime().gc();
            }
            catch (Exception e) {
                Log.w("blah", "Error during saving to local storage." + e.getMessage());
            }

            return "Done";
        }

        @Override
        protected void onPostExecute(String result) {
            onSaveFinished(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onSaveProgress(values);
        }

        protected void onSaveProgress(Integer... values) {

        }

        protected void onSaveFinished(String result) {

        }

        @Override
        protected void onPreExecute() {
            Log.i("blah", "Saving sim logic values to local storage...");
        }
    }

    /**
     * The value must be a non-null Long, or the cast fails. intValue keeps only the low 32 bits,
     * so values outside the int range change.
     */
    private int toInt(Object value) {
        return ((Long) value).intValue();
    }

    /**
     * Animates from the bar's current progress to target, for example from 33 to 66 over 1000 ms.
     */
    private void animateProgress(int target, int duration) {
        // With a single value, ObjectAnimator reads the start from the bar's current progress.
        ObjectAnimator animation = ObjectAnimator.ofInt(MainActivity.loadingScreen.progressBar, "progress", target);
        animation.setDuration(duration);
        animation.setInterpolator(new LinearInterpolator());
        animation.start();
    }

    // Sorts players by descending rating
    private class RatingComparator implements Comparator<HashMap<String, Object>> {

        @Override
        public int compare(HashMap<String, Object> playerFirst, HashMap<String, Object> playerSecond) {
            return compareRatings(playerFirst, playerSecond);
        }

        /**
         * Comparing the second rating against the first reverses the natural order. Ratings 80 and
         * 90 give a positive result for (80, 90), so the 90 player sorts first. Every player needs
         * a whole-number "rating" entry.
         */
        public int compareRatings(HashMap<String, Object> playerFirst, HashMap<String, Object> playerSecond) {
            return ((Integer) toInt(playerSecond.get("rating"))).compareTo(toInt(playerFirst.get("rating")));
        }
    }

    /**
     * Runs on the main thread from InitTask. Any exception is swallowed and leaves myPlayerIds as
     * it was, which is null on a first load.
     */
    private void loadMyPlayerIds() {
        File path = activity.getDir("data", Context.MODE_PRIVATE);
        File file = new File(path, "my_players_ids");
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            myPlayerIds = (Set<String>) in.readObject();
            in.close();
            Runtime.getRuntime().gc();
        }
        catch (Exception e) {

        }
    }

    /**
     * Called on the main thread from loadPlayers, or on a background thread from AllPlayersLoader.
     * Positions are searched before legends, so a position entry wins over a legends entry with
     * the same id. For example, ids {"7","9"} with 7 under ST and CF and 9 only in legends add two
     * players.
     */
    private void loadMyPlayers() {

        Set<String> addedIds = new HashSet<>();

        Log.i("blah", "Loading my_players");

        for (ArrayList<HashMap<String, Object>> playersList : allPlayers.values()) {
            for (HashMap<String, Object> player : playersList) {
                // addedIds keeps each id once even when a player appears under several positions.
                // The first occurrence found wins, and player ids must be non-null.
                if (myPlayerIds.contains(player.get("id").toString()) && !addedIds.contains(player.get("id").toString())) {
                    addedIds.add(player.get("id").toString());
                    myPlayers.add(player);
                }
            }
        }

        // Legends come from whatever map the field holds at this moment: the initial empty map,
        // one read from file, or one from the database.
        if (legends != null) {
            for (ArrayList<HashMap<String, Object>> playersList : legends.values()) {
                for (HashMap<String, Object> player : playersList) {
                    if (myPlayerIds.contains(player.get("id").toString()) && !addedIds.contains(player.get("id").toString())) {
                        addedIds.add(player.get("id").toString());
                        myPlayers.add(player);
                    }
                }
            }
        }

        // Uses the same descending-rating order as the position lists.
        Collections.sort(myPlayers, new RatingComparator());

        SharedPreferences.Editor editor = prefs.edit();
        // Stores the number of distinct owned ids actually found. This is smaller than myPlayerIds
        // whenever an id matches no player.
        editor.putInt("PLAYERS_SCORE", myPlayers.size());
        editor.apply();

        playersLoaded = true;
    }
}

package com.zaltelin.newfut17Simulatordraft;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaltelin.newfut17Simulatordraft.data.PlayerDataSync;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Starts the app as its launcher does and runs the main looper until the data has loaded. The
 * app's static state is reset first, since it outlives one test.
 */
public class AppTestSupport {

    static final String DATA_FILE = System.getProperty("firebase.database.file");

    /**
     * Points the database stand-in at a copy of its data file with a change made.
     */
    public static void useData(Consumer<JSONObject> change) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        change.accept(data);
        File file = File.createTempFile("firebase-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.database.file", file.getPath());
    }

    public static void useOriginalData() {
        System.setProperty("firebase.database.file", DATA_FILE);
    }

    public static void resetState() {
        PlayerDataSync.allPlayers = new HashMap<>();
        PlayerDataSync.legends = new HashMap<>();
        PlayerDataSync.logicValues = new HashMap<>();
        PlayerDataSync.simLogicValues = new ArrayList<>();
        PlayerDataSync.teams = new ArrayList<>();
        PlayerDataSync.myPlayers = new ArrayList<>();
        PlayerDataSync.myPlayerIds = null;
        PlayerDataSync.playersLoaded = false;
        AppSettings.squadSize = 0;
        AppSettings.swapHintShown = false;
        AppSettings.enoughMemory = false;
        AppSettings.memoryMode = 0;
        AppSettings.adFrequency = 0;
        SquadBuilderFragment.usedBaseIds = new HashSet<>();
        MainActivity.currentMatchIndex = 0;
        MyPlayersFragment.playersAdapter = null;
    }

    /**
     * A fresh start of MainActivity, run until the loading dialog is gone and the draft filled.
     */
    public static ActivityController<MainActivity> startApp() {
        resetState();
        // Frames come as the clock moves, so an endless animation (a selected card's blink) leaves
        // the looper idle between them.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> !MainActivity.loadingScreen.dialog.isShowing() && AppSettings.squadSize > 0);
        return controller;
    }

    /**
     * Runs the main looper, and gives the background tasks time, until the condition holds.
     */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("the app did not get there: dialog " + MainActivity.loadingScreen.dialog.isShowing() + ", squad " + AppSettings.squadSize + ", players " + PlayerDataSync.allPlayers.size());
        }
        idle();
    }

    /**
     * A finger put down and lifted again at (1, 1) of the view.
     */
    public static void tap(android.view.View view) {
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    public static android.support.v4.app.Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

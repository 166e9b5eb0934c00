package com.zaltelin.newfut17Simulatordraft;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaltelin.newfut17Simulatordraft.data.PlayerDataSync;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as its launcher does and runs the main looper until the data has loaded. The
 * app's static state is reset first, since it outlives one test.
 */
public class AppTestSupport {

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
    }

    /**
     * A fresh start of MainActivity, run until the loading dialog is gone and the draft filled.
     */
    public static ActivityController<MainActivity> startApp() {
        resetState();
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
            throw new AssertionError("the app did not get there");
        }
        idle();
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

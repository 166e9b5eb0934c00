package com.zaltelin.newfut17Simulatordraft;

import com.zaltelin.newfut17Simulatordraft.customViews.SquadRowView;

/**
 * App-wide settings and state shared by the screens. PlayerDataSync fills the server-driven ones
 * (adFrequency, enoughMemory, memoryMode), MainActivity the screen sizes.
 */
public class AppSettings {

    public static int adFrequency;
    public static boolean enoughMemory = false;
    public static int memoryMode;
    public static int startProgress;

    public static int screenWidth;
    public static int screenHeight;
    /**
     * The width of the app's dialogs, 90% of the screen width.
     */
    public static int dialogWidth;

    /**
     * Whether the swap hint toast has been shown this session.
     */
    public static boolean swapHintShown = false;
    /**
     * When true, a card draws its face in its top text colour; otherwise the swap sets it.
     */
    public static boolean faceColorFollowsText = false;

    /**
     * The number of players in the current draft, 23 when full.
     */
    public static int squadSize = 0;

    /**
     * The saved squad that My Drafts or My Squads last opened.
     */
    public static SquadRowView selectedSquadRow;
}

/*
 * Checks that sharing from four screens (the draft, the squad builder, a saved draft and a saved
 * squad) starts a chooser whose share intent carries a subject built from the header numbers and
 * an image file at a fixed external storage path. assertShared reads the last started activity,
 * the two header texts and the decoded file, then deletes the file so the next share is checked
 * against a fresh capture. The single test walks the screens in order and saves the draft and then
 * the squad, so the My Drafts and My Squads lists each have a first row to open later. After each
 * share it also checks that the controls hidden or shown for the capture are back to their usual
 * visibility.
 */
package com.zaltelin.newfut17Simulatordraft;

import static com.zaltelin.newfut17Simulatordraft.AppTestSupport.idle;
import static com.zaltelin.newfut17Simulatordraft.AppTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltelin.newfut17Simulatordraft.data.PlayerDataSync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Native graphics mode lets the capture be drawn and the saved file be decoded with real pixel
 * sizes for the size checks below.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    /**
     * The share writes here; assertShared decodes this file and then deletes it after each share.
     */
    static final File SCREENSHOT = new File(Environment.getExternalStorageDirectory(),
            "Android/data/com.sampledev.newfut17Simulatordraft/Screenshots/screenshot.jpg");

    /**
     * The share chooser started last: a square JPEG of the screen and the subject with the header's
     * rating plus chemistry.
     */
    static void assertShared(MainActivity activity, String kind) {
        // getNextStartedActivity takes the oldest started intent off the queue, so each share must
        // be asserted before the next share starts, or an older chooser would be read.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The subject sums the two header numbers, so a rating of 85 with a chemistry of 100 gives
        // "My 185 rated FUT Draft"; both texts must hold plain integers or parseInt throws.
        int total = Integer.parseInt(MainActivity.ratingText.getText().toString())
                + Integer.parseInt(MainActivity.chemistryText.getText().toString());
        assertEquals("My " + total + " rated FUT " + kind, share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Uri.fromFile(SCREENSHOT), share.getParcelableExtra(Intent.EXTRA_STREAM));
        Bitmap image = BitmapFactory.decodeFile(SCREENSHOT.getPath());
        // Width equals height, and the height equals the content view's height, so the side of the
        // square follows the screen content.
        assertEquals(image.getWidth(), image.getHeight());
        View content = activity.findViewById(android.R.id.content);
        assertEquals(content.getHeight(), image.getHeight());
        // Deleting the file means the next decode can only succeed on the newest capture.
        SCREENSHOT.delete();
    }

    @Test
    public void eachScreenSharesItsScreenshot() {
        MainActivity activity = AppTestSupport.startApp().get();

        // The draft: its buttons are back after the capture, the signs hidden again.
        DraftFragment draft = (DraftFragment) shown(activity);
        // After the share the buttons are visible again and the sign is invisible again, so
        // whatever the capture changed on them has been undone.
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        assertShared(activity, "Draft");
        assertEquals(View.VISIBLE, draft.topLeftButton.getVisibility());
        assertEquals(View.VISIBLE, draft.footerButton.getVisibility());
        assertEquals(View.INVISIBLE, draft.bottomRightSign.getVisibility());
        // Saving here gives the My Drafts list a row to open further down.
        MyClubTest.save(activity, "Shared");

        // The squad builder.
        SquadBuilderFragment builder = SquadBuilderTest.openSquadBuilder(activity);
        // A goalkeeper in the first slot, with the stats refreshed, puts integers in the header
        // that the subject is built from.
        builder.cards.get(0).setCardFromPlayer(PlayerDataSync.allPlayers.get("GK").get(0));
        SquadBuilderFragment.statsManager.update();
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        assertShared(activity, "Squad");
        assertEquals(View.VISIBLE, builder.formationButton.getVisibility());
        assertEquals(View.INVISIBLE, builder.bottomLeftSign.getVisibility());
        MyClubTest.save(activity, "Shared squad");

        // A saved draft, shared by its own button.
        activity.openFragment("MY_DRAFTS_FRAGMENT");
        idle();
        ((LinearLayout) activity.findViewById(R.id.scrollview_linear_layout)).getChildAt(0).performClick();
        idle();
        ReserveFragment savedDraft = (ReserveFragment) shown(activity);
        // A saved draft shares through its top right button instead of the menu item.
        savedDraft.topRightButton.performClick();
        assertShared(activity, "Draft");
        assertEquals(View.VISIBLE, savedDraft.topRightButton.getVisibility());

        // A saved squad: the side panels only show in the capture.
        activity.openFragment("MY_SQUADS_FRAGMENT");
        idle();
        ((LinearLayout) activity.findViewById(R.id.scrollview_linear_layout)).getChildAt(0).performClick();
        idle();
        SubsFragment savedSquad = (SubsFragment) shown(activity);
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        assertShared(activity, "Squad");
        // Both panels are invisible again after the share, while the top left button stays
        // visible.
        assertEquals(View.INVISIBLE, savedSquad.leftPanel.getVisibility());
        assertEquals(View.INVISIBLE, savedSquad.rightPanel.getVisibility());
        assertTrue(savedSquad.topLeftButton.getVisibility() == View.VISIBLE);
    }
}

/*
 * Lists the clubs whose leagueId equals the given league and lets the user pick one as the club
 * filter. show() fills the parallel lists clubs and clubNames before building the shared choice
 * dialog, because the adapter reads names() to count and label its rows. onPick maps the row back
 * through clubs to the club id, stores it under "clubId" and shows that club's badge.
 */
package com.zaltelin.newfut17Simulatordraft.customViews;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zaltelin.newfut17Simulatordraft.AppSettings;
import com.zaltelin.newfut17Simulatordraft.MainActivity;
import com.zaltelin.newfut17Simulatordraft.R;
import com.zaltelin.newfut17Simulatordraft.data.PlayerDataSync;
import com.zaltelin.newfut17Simulatordraft.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the clubs of a league, from PlayerDataSync.teams, to pick the club filter.
 */
public class ClubPickerDialog extends FilterChoiceDialog {

    List<HashMap<String, Object>> clubs = new ArrayList<>();
    String[] clubNames;

    public void show(MainActivity activity, AutoResizeTextView field, ImageView icon, int leagueId) {
        for (HashMap<String, Object> team : PlayerDataSync.teams) {
            // leagueId may be any Number type, so it is compared through intValue().
            if (((Number) team.get("leagueId")).intValue() == leagueId) {
                clubs.add(team);
            }
        }
        clubNames = new String[clubs.size()];
        for (int i = 0; i < clubs.size(); i++) {
            clubNames[i] = clubs.get(i).get("name").toString();
        }
        build(activity, field, icon).show();
        // The size is set after show(): the dialog width, and 98% of the screen height, so a
        // 1920-pixel screen gives 1882 (1881.6 rounded).
        dialog.getWindow().setLayout(AppSettings.dialogWidth, (int) Math.round(AppSettings.screenHeight * 0.98));
    }

    @Override
    String[] names() {
        return clubNames;
    }

    @Override
    void onPick(int index) {
        int clubId = ((Number) clubs.get(index).get("id")).intValue();
        FiltersDialog.filters.put("clubId", clubId);
        // The badge is looked up as "club_<id>" in the Clubs images, and the generic club icon is
        // shown when none loads.
        Bitmap bitmap = new ImageLoader(activity).loadBitmap("", "club_" + clubId, "Clubs");
        if (bitmap != null) {
            icon.setImageBitmap(bitmap);
        } else {
            icon.setImageResource(R.drawable.ic_filters_club);
        }
    }
}

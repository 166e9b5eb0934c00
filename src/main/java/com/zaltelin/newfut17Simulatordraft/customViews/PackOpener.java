/*
 * Opens a dialog showing one pack from MainActivity.packPlayers as two rows of three cards. Each
 * row inflates a layout holding card_1 to card_3, and the card at row r, column i takes entry r *
 * 3 + i; for example, row 1, column 2 shows entry 5. Its flag at the same index in packPlayerFlags
 * keeps it opaque when true and halves its alpha when false.
 */
package com.zaltelin.newfut17Simulatordraft.customViews;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltelin.newfut17Simulatordraft.MainActivity;
import com.zaltelin.newfut17Simulatordraft.R;

/**
 * Shows the six players of a reward pack (MainActivity.packPlayers) as cards, those the club
 * already owns dimmed.
 */
public class PackOpener {

    static final int[] CARD_IDS = {R.id.card_1, R.id.card_2, R.id.card_3};

    MainActivity activity;
    public AlertDialog dialog;

    public PackOpener(MainActivity activity) {
        this.activity = activity;
    }

    public void open(int packIndex) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(activity.getResources().getColor(R.color.black_ea));
        for (int row = 0; row < 2; row++) {
            View rowView = activity.getLayoutInflater().inflate(R.layout.my_players_row, content, false);
            for (int i = 0; i < 3; i++) {
                CustomCard card = (CustomCard) rowView.findViewById(CARD_IDS[i]);
                card.setCardFromPlayer(MainActivity.packPlayers.get(packIndex).get(row * 3 + i));
                card.setAlpha(MainActivity.packPlayerFlags.get(packIndex).get(row * 3 + i) ? 1f : 0.5f);
            }
            content.addView(rowView);
        }
        // Titles are one-based, so index 0 shows PACK 1; OK has no listener and only closes the
        // dialog.
        dialog = new AlertDialog.Builder(activity).setTitle("PACK " + (packIndex + 1)).setView(content)
                .setPositiveButton("OK", null).create();
        dialog.show();
    }
}

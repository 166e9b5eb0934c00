package com.zaltelin.newfut17Simulatordraft.helpers;

import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.view.View;

import com.zaltelin.newfut17Simulatordraft.MainActivity;
import com.zaltelin.newfut17Simulatordraft.R;

/**
 * Places the 11 cards (card_1 to card_11) of a pitch for a formation: the goalkeeper at the
 * bottom, each line above the one behind it, the cards of a line spread evenly across.
 */
public class FormationSelector {

    public static final int[] CARD_IDS = {R.id.card_1, R.id.card_2, R.id.card_3, R.id.card_4, R.id.card_5, R.id.card_6,
            R.id.card_7, R.id.card_8, R.id.card_9, R.id.card_10, R.id.card_11};

    MainActivity activity;
    View root;
    String formation;

    public FormationSelector(MainActivity activity) {
        this.activity = activity;
    }

    public void applyFormation(View root, String formation) {
        this.root = root;
        this.formation = formation;
        int[] lines = FormationLayout.lines(formation);
        int card = 0;
        for (int line = 0; line < lines.length; line++) {
            for (int k = 0; k < lines[line]; k++) {
                View view = root.findViewById(CARD_IDS[card++]);
                PercentLayoutHelper.PercentLayoutInfo info = ((PercentRelativeLayout.LayoutParams) view.getLayoutParams()).getPercentLayoutInfo();
                float width = info.widthPercent;
                info.leftMarginPercent = Math.max(0, Math.min(1 - width, (k + 0.5f) / lines[line] - width / 2));
                // The start margin would otherwise keep its old value over the left one.
                info.startMarginPercent = info.leftMarginPercent;
                info.topMarginPercent = 0.08f + 0.68f * (lines.length - 1 - line) / (lines.length - 1);
                view.requestLayout();
            }
        }
    }

    /**
     * Places the cards again for the formation last applied.
     */
    public void update() {
        applyFormation(root, formation);
    }
}

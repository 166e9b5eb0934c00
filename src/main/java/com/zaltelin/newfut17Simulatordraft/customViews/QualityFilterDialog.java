package com.zaltelin.newfut17Simulatordraft.customViews;

import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.zaltelin.newfut17Simulatordraft.MainActivity;

/**
 * Picks the quality filter: ANY, SILVER, GOLD or SPECIAL, as the search reads them.
 */
public class QualityFilterDialog extends FilterChoiceDialog {

    static String[] qualityNames = {"ANY", "SILVER", "GOLD", "SPECIAL"};

    public AlertDialog createDialog(MainActivity activity, AutoResizeTextView field, ImageView icon) {
        return build(activity, field, icon);
    }

    @Override
    String[] names() {
        return qualityNames;
    }

    @Override
    void onPick(int index) {
        FiltersDialog.filters.put("quality", qualityNames[index]);
    }
}

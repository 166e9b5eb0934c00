/*
 * Offers a fixed list of nations as the nation filter. createDialog builds the shared choice
 * dialog and publishes its adapter in the static nationAdapter. A pick stores the id at the same
 * index of nationIds under "nationId" and shows that nation's flag on the icon.
 */
package com.zaltelin.newfut17Simulatordraft.customViews;

import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.zaltelin.newfut17Simulatordraft.MainActivity;
import com.zaltelin.newfut17Simulatordraft.R;
import com.zaltelin.newfut17Simulatordraft.utils.ImageLoader;

/**
 * Picks the nation filter. nationIds and nationNames are parallel; -1 with "ANY" matches all.
 */
public class NationFilterDialog extends FilterChoiceDialog {

    public static RecyclerView.Adapter nationAdapter;
    public static int[] nationIds = {-1, 7, 54, 52, 14, 18, 21, 27, 34, 38, 45};
    public static String[] nationNames = {"ANY", "Belgium", "Brazil", "Argentina", "England", "France", "Germany",
            "Italy", "Netherlands", "Portugal", "Spain"};

    public AlertDialog createDialog(MainActivity activity, AutoResizeTextView field, ImageView icon) {
        AlertDialog dialog = build(activity, field, icon);
        nationAdapter = adapter;
        return dialog;
    }

    @Override
    String[] names() {
        return nationNames;
    }

    @Override
    void onPick(int index) {
        FiltersDialog.filters.put("nationId", nationIds[index]);
        // Row 0 (ANY) skips the lookup, so the icon falls back to the generic nation icon, just as
        // it does for a nation with no image.
        Bitmap bitmap = index == 0 ? null : new ImageLoader(activity).loadBitmap("", "nation_" + nationIds[index], "Nations");
        if (bitmap != null) {
            icon.setImageBitmap(bitmap);
        } else {
            icon.setImageResource(R.drawable.ic_filters_nation);
        }
    }
}

package com.zaltelin.newfut17Simulatordraft.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zaltelin.newfut17Simulatordraft.MainActivity;

import java.io.InputStream;

/**
 * Loads the art of players, clubs, nations and leagues from the app's assets.
 */
public class ImageLoader {

    MainActivity activity;

    public ImageLoader(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The bitmap of the asset path/folder/name.png (path may be empty), or null where the app has
     * no such picture.
     */
    public Bitmap loadBitmap(String path, String name, String folder) {
        String asset = (path.isEmpty() ? "" : path + "/") + folder + "/" + name + ".png";
        try {
            InputStream in = activity.getAssets().open(asset);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}

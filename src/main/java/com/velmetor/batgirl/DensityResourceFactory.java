/*
 * Decodes drawable resources with BitmapFactory, scaled by how the GameContext screen compares
 * with a 480x800 reference. Every load builds fresh options: with cropped set, the smaller of the
 * two screen-to-reference ratios is used, otherwise the larger. Nothing is cached, so each call
 * decodes again.
 */
package com.velmetor.batgirl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class DensityResourceFactory {
    public static final int COLUMN_COUNT = 6;
    public static final int ROW_COUNT = 10;
    public static final int REFERENCE_WIDTH = 480;
    public static final int REFERENCE_HEIGHT = 800;

    private static BitmapFactory.Options getScaleOptions(boolean cropped) {
        GameContext gameContext = GameContext.getInstance();
        float scale;
        if (cropped) {
            scale = Math.min(gameContext.getScreenWidth() / REFERENCE_WIDTH, gameContext.getScreenHeight() / REFERENCE_HEIGHT);
        } else {
            scale = Math.max(gameContext.getScreenWidth() / REFERENCE_WIDTH, gameContext.getScreenHeight() / REFERENCE_HEIGHT);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // BitmapFactory scales by inTargetDensity over inDensity, and the int cast keeps the scale
        // to hundredths, so a scale of 1.5 becomes 150/100.
        options.inTargetDensity = (int) (100 * scale);
        options.inDensity = 100;
        return options;
    }

    public static Bitmap loadBitmap(int resourceId) {
        return loadBitmap(resourceId, false);
    }

    public static Bitmap loadBitmap(int resourceId, boolean cropped) {
        return BitmapFactory.decodeResource(GameContext.getInstance().getContext()
                .getResources(), resourceId, getScaleOptions(cropped));
    }

    public static Bitmap[] loadBitmaps(int... resourceIds) {
        Bitmap[] bitmaps = new Bitmap[resourceIds.length];
        for (int i = 0; i < bitmaps.length; i++) {
            bitmaps[i] = loadBitmap(resourceIds[i]);
        }
        return bitmaps;
    }

    public static Bitmap createBackgroundImage(int resourceId) {
        // Background images take the cropped path, so they get the smaller of the two ratios.
        return loadBitmap(resourceId, true);
    }
}

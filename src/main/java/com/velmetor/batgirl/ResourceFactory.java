/*
 * Loads drawable resources as bitmaps sized for the current screen and keeps them in one static
 * map keyed by resource id. A first load decodes the resource at its stored size, works out a
 * factor from a FILL/FIT rule and a boundary or from the screen-to-reference average, then caches
 * the result. Later loads of the same id return the cached bitmap whatever scale is asked for. The
 * recycle methods drop single entries, and destroy empties the whole cache, which the next load
 * recreates.
 */
package com.velmetor.batgirl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velmetor.framework.view.ImageFlipper;
import com.velmetor.framework.view.ImageView;
import com.velmetor.framework.view.View;

import java.util.HashMap;
import java.util.Map;

public class ResourceFactory {
    public static final int COLUMN_COUNT = 6;
    public static final int ROW_COUNT = 10;
    public static final int REFERENCE_WIDTH = 480;
    public static final int REFERENCE_HEIGHT = 800;
    /**
     * Created lazily by the first load and set back to null by destroy; it holds one bitmap per
     * id, at the size from whichever load came first.
     */
    private static Map<Integer, Bitmap> cache;

    public enum Scale {
        FILL, FIT
    }

    private static BitmapFactory.Options getScaleOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Turning scaling off makes the decoded size the resource's own pixel size, so the factor
        // computed afterwards is the only scaling applied.
        options.inScaled = false;
        options.inInputShareable = false;
        options.inPurgeable = false;
        return options;
    }

    public static Bitmap loadBitmap(int resourceId, Scale scale) {
        return loadBitmap(resourceId, scale, GameContext.getInstance().getScreenWidth(), GameContext.getInstance().getScreenHeight());
    }

    public static Bitmap loadBitmap(int resourceId, Scale scale, int boundaryWidth, int boundaryHeight) {
        Bitmap result;
        if (cache == null) {
            cache = new HashMap<Integer, Bitmap>();
        } else {
            // A hit returns early and ignores scale and boundaries, so a second request for the
            // same id at another size gets the first size.
            if (cache.containsKey(resourceId)) {
                result = cache.get(resourceId);
                return result;
            }
        }
        Bitmap bitmap = BitmapFactory.decodeResource(GameContext.getInstance().getContext().getResources(), resourceId, getScaleOptions());
        float s = 1;
        if (scale == Scale.FILL) {
            // FILL covers the boundary: a 400x300 image in 480x854 gets max(1.2, 2.847) = 2.847,
            // about 1138x854, overflowing the width.
            s = Math.max(boundaryWidth / (float) bitmap.getWidth(), boundaryHeight / (float) bitmap.getHeight());
        } else if (scale == Scale.FIT) {
            // -1 marks an unbounded dimension
            if (boundaryWidth != -1 && boundaryHeight != -1) {
                // FIT stays inside the boundary: the same image gets min(1.2, 2.847) = 1.2, giving
                // 480x360.
                s = Math.min(boundaryWidth / (float) bitmap.getWidth(), boundaryHeight / (float) bitmap.getHeight());
            } else if (boundaryWidth == -1 && boundaryHeight == -1) {
                s = 1;
            } else if (boundaryWidth == -1) {
                // Only the height is bounded, so that ratio alone decides.
                s = boundaryHeight / (float) bitmap.getHeight();
            } else if (boundaryHeight == -1) {
                s = boundaryWidth / (float) bitmap.getWidth();
            }
        }
        result = getBitmap(resourceId, bitmap, s);
        return result;
    }

    public static Bitmap loadBitmap(int resourceId) {
        return loadBitmap(resourceId, getFactor());
    }

    public static Bitmap loadBitmap(int resourceId, float factor) {
        Bitmap result;
        if (cache == null) {
            cache = new HashMap<Integer, Bitmap>();
        } else {
            if (cache.containsKey(resourceId)) {
                result = cache.get(resourceId);
                return result;
            }
        }
        Bitmap bitmap = BitmapFactory.decodeResource(GameContext.getInstance().getContext().getResources(), resourceId, getScaleOptions());
        result = getBitmap(resourceId, bitmap, factor);
        return result;
    }

    private static Bitmap getBitmap(int resourceId, Bitmap bitmap, float factor) {
        Bitmap result;
        // A factor of exactly 1 caches the decoded bitmap itself; otherwise a filtered copy is
        // made, with its sizes truncated to whole pixels.
        if (factor == 1) {
            cache.put(resourceId, bitmap);
            result = bitmap;
        } else {
            result = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * factor), (int) (bitmap.getHeight() * factor), true);
            cache.put(resourceId, result);
        }
        return result;
    }

    public static Bitmap[] loadBitmaps(Scale scale, int... resourceIds) {
        Bitmap[] bitmaps = new Bitmap[resourceIds.length];
        for (int i = 0; i < bitmaps.length; i++) {
            bitmaps[i] = loadBitmap(resourceIds[i], scale);
        }
        return bitmaps;
    }

    public static Bitmap[] loadBitmaps(int... resourceIds) {
        Bitmap[] bitmaps = new Bitmap[resourceIds.length];
        for (int i = 0; i < bitmaps.length; i++) {
            bitmaps[i] = loadBitmap(resourceIds[i], getFactor());
        }
        return bitmaps;
    }

    public static Bitmap createBackgroundImage(int resourceId) {
        return loadBitmap(resourceId, Scale.FILL);
    }

    public static Bitmap createBackgroundImage(int resourceId, int boundaryWidth, int boundaryHeight) {
        return loadBitmap(resourceId, Scale.FILL, boundaryWidth, boundaryHeight);
    }

    public static float getWidthFactor() {
        GameContext gameContext = GameContext.getInstance();
        return gameContext.getScreenWidth() / (float) REFERENCE_WIDTH;
    }

    public static float getHeightFactor() {
        GameContext gameContext = GameContext.getInstance();
        return gameContext.getScreenHeight() / (float) REFERENCE_HEIGHT;
    }

    public static float getFactor() {
        // Average of the two ratios; on a 480x854 screen that is (1.0 + 1.0675) / 2 = 1.03375.
        return (getWidthFactor() + getHeightFactor()) / 2f;
    }

    public static void recycle(View view) {
        if (view != null) {
            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                recycle(imageView.getBackgroundImage());
                recycle(imageView.getImage());
            } else if (view instanceof ImageFlipper) {
                ImageFlipper imageFlipper = (ImageFlipper) view;
                recycle(imageFlipper.getBackgroundImage());
                for (Bitmap image : imageFlipper.getImages()) {
                    recycle(image);
                }
            } else if (view instanceof View) {
                recycle(view.getBackgroundImage());
            }
        }
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null) {
            // The entry is found by identity; a bitmap not in the cache gives -1, and removing
            // that key changes nothing unless -1 is itself a cached id.
            int key = getKeyByValue(bitmap);
            cache.remove(key);
        }
    }

    public static void recycle(int resId) {
        Bitmap bitmap = cache.get(resId);
        if (bitmap != null) {
            cache.remove(resId);
        }
    }

    private static int getKeyByValue(Bitmap bitmap) {
        int result = -1;
        for (Integer key : cache.keySet()) {
            if (cache.get(key) == bitmap) {
                result = key;
                break;
            }
        }
        return result;
    }

    public static void nullifyBitmaps(Bitmap[] bitmaps) {
        if (bitmaps != null) {
            for (Bitmap bitmap : bitmaps) {
                nullifyBitmap(bitmap);
            }
        }
    }

    public static void nullifyBitmap(Bitmap bitmap) {
    }

    public static void destroy() {
        if (cache != null) {
            cache.clear();
            cache = null;
            // Clearing the map only drops references and no bitmap is recycled here, so System.gc
            // is asked to reclaim them.
            System.gc();
        }
    }
}

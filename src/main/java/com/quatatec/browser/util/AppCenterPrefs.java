package com.quatatec.browser.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;

/**
 * App center helpers: debug log, icons from the assets, and the one-time "new" tip.
 */
public class AppCenterPrefs {
    private static final String PREFS = "app_center";
    private static final String KEY_NEW_TIP_SHOWN = "new_tip_shown";

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Decodes an image from the assets; null when the path is empty or cannot be read.
     */
    public static Bitmap loadBitmap(Context context, String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        // try-with-resources closes the asset stream even when decoding throws.
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean shouldShowNewTip(Context context) {
        // Until setNewTipShown(true) is saved, the stored default of false makes the tip show.
        return !context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_NEW_TIP_SHOWN, false);
    }

    public static void setNewTipShown(Context context, boolean shown) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_NEW_TIP_SHOWN, shown).apply();
    }
}

/*
 * Loads every stored favicon into a map from url_key to a softly held BitmapDrawable, through a
 * lazily created shared instance. The system can clear soft references under memory pressure, so a
 * caller must treat a cleared reference like a missing icon. A null cursor gives an empty map.
 */
package com.quatatec.browser.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.quatatec.browser.db.UrlUtils;
import com.quatatec.browser.db.provider.BookmarkStore;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Reads the stored icons, keyed by their url_key.
 */
public class IconCache {

    private static IconCache instance;

    public static IconCache getInstance() {
        if (instance == null) {
            instance = new IconCache();
        }

        return instance;
    }

    public HashMap<String, SoftReference<Drawable>> load(Context context) {
        HashMap<String, SoftReference<Drawable>> map = new HashMap<String, SoftReference<Drawable>>();
        Cursor c = context.getContentResolver().query(BookmarkStore.Favicons.CONTENT_URI,
                new String[]{"url_key", "favicon"}, null, null, null);

        if (c == null) {
            return map;
        }

        while (c.moveToNext()) {
            // Column 1 is favicon, matching the projection order; rows for which readBitmap
            // returns null are left out of the map.
            Bitmap icon = UrlUtils.readBitmap(c, 1);

            if (icon != null) {
                map.put(c.getString(0), new SoftReference<Drawable>(new BitmapDrawable(context.getResources(), icon)));
            }
        }

        c.close();
        return map;
    }
}

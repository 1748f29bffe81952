/*
 * Records and reads browsing history in the provider's history table and writes page icons to its
 * favicons table, through a lazily created shared instance. add queries the url first: a match
 * gets its title, date and optional icon refreshed and its visit count raised by one, otherwise a
 * new row is inserted with one visit. getAll returns every row, newest first, as FavoriteRecords.
 * The other methods delete rows or set a flag by id, url or date.
 */
package com.quatatec.browser.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.quatatec.browser.db.UrlUtils;
import com.quatatec.browser.db.model.FavoriteRecord;
import com.quatatec.browser.db.provider.BookmarkStore;

import java.util.ArrayList;

/**
 * Browsing history, one row per url; a visit again counts up visits and moves its date.
 */
public class WebStore {

    private static WebStore instance;

    public static WebStore getInstance() {
        if (instance == null) {
            instance = new WebStore();
        }

        return instance;
    }

    public void add(Context context, String url, String title, Bitmap icon) {
        ContentResolver resolver = context.getContentResolver();
        // One timestamp serves as the date and, for a new row, as created, so a first visit has
        // both values equal.
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("date", now);

        // With a null icon the favicon column is not written at all, so an update keeps the stored
        // icon.
        if (icon != null) {
            values.put("favicon", UrlUtils.toPngBytes(icon));
        }

        Cursor c = resolver.query(BookmarkStore.History.CONTENT_URI, new String[]{"_id", "visits"}, "url = ?",
                new String[]{url}, null);

        if (c != null && c.moveToFirst()) {
            // The count comes from the row just read, so 4 becomes 5; url and created of an
            // existing row are not rewritten.
            values.put("visits", c.getInt(1) + 1);
            resolver.update(BookmarkStore.History.CONTENT_URI, values, "_id = ?", new String[]{c.getString(0)});
        } else {
            values.put("url", url);
            values.put("created", now);
            values.put("visits", 1);
            resolver.insert(BookmarkStore.History.CONTENT_URI, values);
        }

        if (c != null) {
            c.close();
        }
    }

    public void remove(Context context, long id) {
        context.getContentResolver().delete(BookmarkStore.History.CONTENT_URI, "_id = ?",
                new String[]{String.valueOf(id)});
    }

    public void setFlag(Context context, long id, boolean flag) {
        ContentValues values = new ContentValues();
        values.put("flag", flag ? 1 : 0);
        context.getContentResolver().update(BookmarkStore.History.CONTENT_URI, values, "_id = ?",
                new String[]{String.valueOf(id)});
    }

    public void clear(Context context) {
        context.getContentResolver().delete(BookmarkStore.History.CONTENT_URI, null, null);
    }

    /**
     * Deletes the rows dated from time on (after true) or before it (after false).
     */
    public void removeByDate(Context context, long time, boolean after) {
        // The cut point belongs to the after side: a row dated exactly time is deleted when after
        // is true and kept when after is false.
        context.getContentResolver().delete(BookmarkStore.History.CONTENT_URI, after ? "date >= ?" : "date < ?",
                new String[]{String.valueOf(time)});
    }

    /**
     * Stores the icon of a page under its url, replacing an earlier one. A null icon is not stored.
     */
    public void saveIcon(Context context, String url, Bitmap icon) {
        if (icon == null) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("url_key", url);
        values.put("favicon", UrlUtils.toPngBytes(icon));
        // A plain insert replaces because url_key is UNIQUE and the provider inserts with
        // CONFLICT_REPLACE, which drops the old row and stores a new one with a new _id.
        context.getContentResolver().insert(BookmarkStore.Favicons.CONTENT_URI, values);
    }

    /**
     * All history, newest first.
     */
    public ArrayList<FavoriteRecord> getAll(Context context) {
        ArrayList<FavoriteRecord> list = new ArrayList<FavoriteRecord>();
        // Reads go through the v_history view, so each row also carries the bookmark column, which
        // this method does not copy.
        Cursor c = context.getContentResolver().query(BookmarkStore.History.CONTENT_URI, null, null, null, "date DESC");

        if (c == null) {
            return list;
        }

        while (c.moveToNext()) {
            FavoriteRecord item = new FavoriteRecord();
            item.id = c.getLong(c.getColumnIndex("_id"));
            item.title = c.getString(c.getColumnIndex("title"));
            item.url = c.getString(c.getColumnIndex("url"));
            item.icon = UrlUtils.readBitmap(c, c.getColumnIndex("favicon"));
            item.visits = c.getInt(c.getColumnIndex("visits"));
            item.visitTime = c.getLong(c.getColumnIndex("date"));
            // The table has no separate modification column, so modifiedTime is set to the last
            // visit date.
            item.modifiedTime = item.visitTime;
            item.addedTime = c.getLong(c.getColumnIndex("created"));
            list.add(item);
        }

        c.close();
        return list;
    }

    public boolean removeByUrl(Context context, String url) {
        // True when at least one row was deleted; every row with that url is removed, not just the
        // first.
        return context.getContentResolver().delete(BookmarkStore.History.CONTENT_URI, "url = ?", new String[]{url}) > 0;
    }
}

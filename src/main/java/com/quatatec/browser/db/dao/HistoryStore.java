/*
 * Reads and writes the bookmarks table of the content provider through a lazily created shared
 * instance. Every read goes through query, which adds the deleted = 0 filter, sorts the rows and
 * turns each one into a PageRecord with its icons decoded; single-row lookups take the first
 * match. insert writes the new row id back into the record. The update overloads change chosen
 * columns by _id. setDeleted hides or restores a row, while remove and removeByUrl delete rows
 * outright.
 */
package com.quatatec.browser.db.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.quatatec.browser.db.UrlUtils;
import com.quatatec.browser.db.model.PageRecord;
import com.quatatec.browser.db.model.SearchEntry;
import com.quatatec.browser.db.provider.BookmarkStore;

import java.util.ArrayList;

/**
 * The bookmark tree, one PageRecord per row. Rows marked deleted are left out of every read.
 */
public class HistoryStore {

    private static HistoryStore instance;

    public static HistoryStore getInstance() {
        // Created on the first call; the object holds no fields, so all callers share the same
        // stateless instance.
        if (instance == null) {
            instance = new HistoryStore();
        }

        return instance;
    }

    /**
     * Live rows matching the selection, folders first, then by position high to low.
     */
    private ArrayList<PageRecord> query(Context context, String where, String... args) {
        ArrayList<PageRecord> list = new ArrayList<PageRecord>();
        // where is joined to deleted = 0 with a bare AND, and every caller here passes only
        // AND-joined terms such as folder = 1 AND parent = ?, so the filter covers each term. The
        // trailing _id breaks ties between equal positions, oldest row first.
        Cursor c = context.getContentResolver().query(BookmarkStore.Bookmarks.CONTENT_URI, null,
                "deleted = 0 AND " + where, args, "folder DESC, position DESC, _id");

        // A null cursor yields an empty list, so callers see no rows rather than an error.
        if (c == null) {
            return list;
        }

        while (c.moveToNext()) {
            PageRecord item = new PageRecord();
            item.id = c.getLong(c.getColumnIndex("_id"));
            item.title = c.getString(c.getColumnIndex("title"));
            item.url = c.getString(c.getColumnIndex("url"));
            item.path = c.getString(c.getColumnIndex("path"));
            // Flags are stored as integers, and only the exact value 1 reads as true.
            item.isFolder = c.getInt(c.getColumnIndex("folder")) == 1;
            item.parentId = c.getLong(c.getColumnIndex("parent"));
            item.depth = c.getInt(c.getColumnIndex("depth"));
            item.position = c.getInt(c.getColumnIndex("position"));
            item.fixed = c.getInt(c.getColumnIndex("fixed")) == 1;
            // Both image blobs are decoded for every row, so each list read also pays for decoding
            // all its bitmaps.
            item.preview = UrlUtils.readBitmap(c, c.getColumnIndex("favicon"));
            item.thumbnail = UrlUtils.readBitmap(c, c.getColumnIndex("thumbnail"));
            list.add(item);
        }

        c.close();
        return list;
    }

    private PageRecord first(ArrayList<PageRecord> list) {
        // Returns null when nothing matched. With several matches, query's sort order decides: for
        // findByUrl, the matching row with the highest position wins.
        return list.isEmpty() ? null : list.get(0);
    }

    private int update(Context context, long id, ContentValues values) {
        // Returns the number of rows changed, 0 when no row has that id.
        return context.getContentResolver().update(BookmarkStore.Bookmarks.CONTENT_URI, values, "_id = ?",
                new String[]{String.valueOf(id)});
    }

    public PageRecord getById(Context context, long id) {
        return first(query(context, "_id = ?", String.valueOf(id)));
    }

    /**
     * Returns the record with its new id, or null when nothing was stored.
     */
    public PageRecord insert(Context context, PageRecord item) {
        ContentValues values = new ContentValues();
        values.put("title", item.title);
        values.put("url", item.url);
        values.put("folder", item.isFolder ? 1 : 0);
        // parentId and depth are written as given; nothing here looks up the parent row.
        values.put("parent", item.parentId);
        values.put("depth", item.depth);
        values.put("position", item.position);
        values.put("fixed", item.fixed ? 1 : 0);
        values.put("favicon", UrlUtils.toPngBytes(item.preview));
        values.put("thumbnail", UrlUtils.toPngBytes(item.thumbnail));
        values.put("created", System.currentTimeMillis());
        Uri uri = context.getContentResolver().insert(BookmarkStore.Bookmarks.CONTENT_URI, values);

        if (uri == null) {
            return null;
        }

        // The new id is parsed from the row URI the provider returned and written into the same
        // record, which is then returned.
        item.id = ContentUris.parseId(uri);
        return item;
    }

    /**
     * Writes title and url; the parent only when moved is true.
     */
    public void update(Context context, PageRecord item, boolean moved) {
        ContentValues values = new ContentValues();
        values.put("title", item.title);
        values.put("url", item.url);

        // Without moved, the stored parent stays as it is even if item.parentId was changed in
        // memory.
        if (moved) {
            values.put("parent", item.parentId);
        }

        update(context, item.id, values);
    }

    /**
     * Marks the row deleted (true) or live again (false).
     */
    public void setDeleted(Context context, long id, boolean deleted) {
        ContentValues values = new ContentValues();
        // A hidden row stays in the table with all its columns, so setDeleted(id, false) restores
        // it unchanged; remove deletes the row for good.
        values.put("deleted", deleted ? 1 : 0);
        update(context, id, values);
    }

    public void removeByUrl(Context context, String url) {
        // Deletes every row with that url, hidden ones included, wherever they sit in the tree.
        context.getContentResolver().delete(BookmarkStore.Bookmarks.CONTENT_URI, "url = ?", new String[]{url});
    }

    public void remove(Context context, long id) {
        context.getContentResolver().delete(BookmarkStore.Bookmarks.CONTENT_URI, "_id = ?",
                new String[]{String.valueOf(id)});
    }

    public PageRecord findByUrl(Context context, String url) {
        return first(query(context, "url = ?", url));
    }

    /**
     * A folder with this title.
     */
    public PageRecord findByTitle(Context context, String title) {
        return first(query(context, "folder = 1 AND title = ?", title));
    }

    /**
     * The children of a folder.
     */
    public ArrayList<PageRecord> getChildren(Context context, long parent) {
        // Matches on the parent column, so only direct children are returned, not deeper
        // descendants.
        return query(context, "parent = ?", String.valueOf(parent));
    }

    public ArrayList<PageRecord> getRootChildren(Context context, long root) {
        return getChildren(context, root);
    }

    /**
     * The folders in a folder.
     */
    public ArrayList<PageRecord> getFolders(Context context, long parent) {
        return query(context, "folder = 1 AND parent = ?", String.valueOf(parent));
    }

    public int countFolders(Context context, long parent) {
        // Counts by loading every matching folder row, icons included, and taking the size of that
        // list.
        return getFolders(context, parent).size();
    }

    /**
     * The parent folder of a row; 1, the root, when it has none.
     */
    public long getParentId(Context context, long id) {
        PageRecord item = getById(context, id);
        // A missing row and a row with parent 0 both map to 1; the root itself, inserted with the
        // column default 0, therefore reports 1 as its own parent.
        return (item == null || item.parentId == 0) ? 1 : item.parentId;
    }

    /**
     * Sets the position that orders a row among its siblings (highest first).
     */
    public void setPosition(Context context, long id, int position) {
        ContentValues values = new ContentValues();
        // Siblings sort by this value descending, so giving a row a larger number moves it up in
        // its folder.
        values.put("position", position);
        update(context, id, values);
    }

    /**
     * The system folder under the root (path "system"), or null when there is none.
     */
    public SearchEntry getSystemFolder(Context context) {
        // Only a folder directly under the root with that path qualifies, and the returned entry
        // carries just its title and url.
        PageRecord item = first(query(context, "folder = 1 AND parent = 1 AND path = ?", "system"));

        if (item == null) {
            return null;
        }

        SearchEntry entry = new SearchEntry();
        entry.title = item.title;
        entry.url = item.url;
        return entry;
    }

    public Long findIdByUrl(Context context, String url) {
        PageRecord item = findByUrl(context, url);
        // Returns null rather than a sentinel id when no live bookmark has the url.
        return item == null ? null : item.id;
    }
}

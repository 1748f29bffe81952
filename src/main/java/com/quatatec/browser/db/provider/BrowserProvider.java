/*
 * Serves the bookmark, history, search and favicon tables from a single SQLite database that is
 * created on first use. Every call maps the URI's first path segment to a table through getTable.
 * Reads of history or suggest go through a view that adds a bookmark flag, writes go to the plain
 * tables, and any other segment raises IllegalArgumentException. Inserts replace rows that clash
 * on a unique column, and query fills in an order for suggest when the caller gives none.
 */
package com.quatatec.browser.db.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

/**
 * Serves the tables named in BookmarkStore from browser.db, and the Suggest URIs, which read
 * history: typed by visits, body by date. A "limit" query parameter caps the rows returned.
 */
public class BrowserProvider extends ContentProvider {

    public static class Suggest {
        /**
         * Only the segment suggest selects the table; the last segment picks the default order in
         * query.
         */
        public static final Uri TYPED_URI = Uri.withAppendedPath(BookmarkStore.AUTHORITY_URI, "suggest/typed");
        public static final Uri BODY_URI = Uri.withAppendedPath(BookmarkStore.AUTHORITY_URI, "suggest/body");
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Opens nothing yet: SQLiteOpenHelper creates or opens the database file on the first
        // getReadableDatabase or getWritableDatabase call.
        helper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * The table a URI names; history and the Suggest URIs are read through a view that adds the
     * bookmark column.
     */
    private static String getTable(Uri uri, boolean read) {
        // Only the first segment is checked, so bookmarks/5 still maps to the whole bookmarks
        // table; an id in the path does not narrow the selection.
        String table = uri.getPathSegments().get(0);

        // Only reads get the view. A write to a suggest URI falls through to the check below and
        // is rejected, while a write to history reaches the real table.
        if (read && (table.equals("history") || table.equals("suggest"))) {
            return "v_history";
        }

        if (table.equals("bookmarks") || table.equals("history") || table.equals("searches") || table.equals("favicons")) {
            return table;
        }

        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();

        // A caller's sort order is kept; a null one is replaced, and any last segment other than
        // typed, such as body, gets date DESC.
        if (sortOrder == null && path.get(0).equals("suggest")) {
            sortOrder = "typed".equals(path.get(path.size() - 1)) ? "visits DESC" : "date DESC";
        }

        // Without the limit parameter getQueryParameter returns null, which means no cap.
        return helper.getReadableDatabase().query(getTable(uri, true), projection, selection, selectionArgs,
                null, null, sortOrder, uri.getQueryParameter("limit"));
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // CONFLICT_REPLACE makes an insert that clashes on a UNIQUE column such as
        // favicons.url_key delete the old row and store the new one.
        long id = helper.getWritableDatabase().insertWithOnConflict(getTable(uri, false), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        // insertWithOnConflict returns -1 on failure, which callers see as a null URI; otherwise
        // the new id is appended to the request URI.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row of the table, which the clear methods of the stores
        // rely on.
        return helper.getWritableDatabase().delete(getTable(uri, false), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows changed, which HistoryStore passes back from its private
        // update.
        return helper.getWritableDatabase().update(getTable(uri, false), values, selection, selectionArgs);
    }

    static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // onUpgrade runs only when this version exceeds the one stored in an existing database
            // file.
            super(context, "browser.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // parent, depth, position, fixed and deleted default to 0, so a row inserted without
            // them is a live, unfixed non-folder with parent 0, which HistoryStore.getParentId
            // maps to the root.
            db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT,"
                    + " folder INTEGER NOT NULL DEFAULT 0, parent INTEGER NOT NULL DEFAULT 0, depth INTEGER NOT NULL DEFAULT 0,"
                    + " position INTEGER NOT NULL DEFAULT 0, fixed INTEGER NOT NULL DEFAULT 0, path TEXT,"
                    + " deleted INTEGER NOT NULL DEFAULT 0, favicon BLOB, thumbnail BLOB, created INTEGER)");
            db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT NOT NULL,"
                    + " date INTEGER, created INTEGER, visits INTEGER NOT NULL DEFAULT 0, favicon BLOB,"
                    + " flag INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE TABLE searches (_id INTEGER PRIMARY KEY AUTOINCREMENT, search TEXT, date INTEGER)");
            db.execSQL("CREATE TABLE favicons (_id INTEGER PRIMARY KEY AUTOINCREMENT, url_key TEXT UNIQUE NOT NULL, favicon BLOB)");
            // The view works out bookmark on every read, as 1 when a non-deleted bookmark has
            // exactly the same url and 0 otherwise; it stores nothing itself.
            db.execSQL("CREATE VIEW v_history AS SELECT history.*, EXISTS (SELECT 1 FROM bookmarks b"
                    + " WHERE b.url = history.url AND b.deleted = 0) AS bookmark FROM history");
            // The root folder every bookmark and folder descends from.
            ContentValues root = new ContentValues();
            // The explicit _id 1 is the root that HistoryStore's parent fallback and system-folder
            // lookup use; AUTOINCREMENT then gives later rows larger ids.
            root.put("_id", 1);
            root.put("title", "Bookmarks");
            root.put("folder", 1);
            root.put("created", System.currentTimeMillis());
            db.insert("bookmarks", null, root);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}

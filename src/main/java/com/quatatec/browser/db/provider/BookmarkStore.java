package com.quatatec.browser.db.provider;

import android.net.Uri;

/**
 * Names the tables that BrowserProvider serves. Column names follow the old
 * android.provider.Browser ones (title, url, date, visits, bookmark, search, url_key, favicon).
 */
public class BookmarkStore {

    /**
     * Every CONTENT_URI below is built on this authority, and BrowserProvider picks the table from
     * the first path segment after it.
     */
    public static final String AUTHORITY = "com.quatatec.browser.browser";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * The bookmark tree: _id, title, url, folder, parent, depth, position, fixed, path, deleted,
     * favicon, thumbnail, created. Row 1 is the root folder.
     */
    public static class Bookmarks {
        /**
         * This path segment is also the table name that BrowserProvider.getTable accepts. Renaming
         * only one of them makes the provider throw IllegalArgumentException.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "bookmarks");
    }

    /**
     * Visited pages: _id, title, url, date, created, visits, favicon, flag; read back with a
     * bookmark column that is 1 while a live bookmark has the same url.
     */
    public static class History {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "history");
    }

    /**
     * Search words: _id, search, date.
     */
    public static class Searches {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "searches");
    }

    /**
     * Icons by page: url_key (unique), favicon.
     */
    public static class Favicons {
        /**
         * Because url_key is unique, an insert here through the provider replaces the row that
         * already has that key.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "favicons");
    }
}

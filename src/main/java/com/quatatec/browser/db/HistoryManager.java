/*
 * Front end over bookmark, history and search-word storage. Most methods forward to one of the
 * singleton stores and return its result: HistoryStore for page records and folders, WebStore for
 * visited pages and saved icons, SuggestionStore for search words, and IconCache for the drawable
 * map. Many later methods are aliases that forward to earlier ones. Suggestion lookups take their
 * own path: querySuggestions makes a HistoryQuery for one SuggestionType, whose query runs a
 * ContentResolver query into the cursor inherited from CursorHolder and moves to the first row.
 * The loop then turns each row into a SuggestionItem and closes the cursor. Shared state is the
 * lazily created instance and the static icon map, which loadIconCache fills and getIconCache
 * hands out.
 */
package com.quatatec.browser.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.quatatec.browser.data.HomeLinkEvent;
import com.quatatec.browser.db.SuggestionItem.SuggestionType;
import com.quatatec.browser.db.provider.BookmarkStore;
import com.quatatec.browser.db.dao.HistoryStore;
import com.quatatec.browser.db.dao.IconCache;
import com.quatatec.browser.db.dao.SuggestionStore;
import com.quatatec.browser.db.dao.WebStore;
import com.quatatec.browser.db.model.FavoriteRecord;
import com.quatatec.browser.db.model.HistoryRecord;
import com.quatatec.browser.db.model.PageRecord;
import com.quatatec.browser.db.model.SearchEntry;
import com.quatatec.browser.db.provider.BrowserProvider;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class HistoryManager {

    /**
     * Created by the first getInstance call and reused by every later one.
     */
    private static HistoryManager instance;
    /**
     * Column list for history queries. The row getters below read "title", "url" and "bookmark" by
     * name, so these names must match those lookups.
     */
    private static final String[] projection = {"_id", "title", "url", "bookmark"};
    /**
     * Shared by all callers through the static field. It is null until loadIconCache stores a
     * non-empty map, and goes back to null when a load returns nothing.
     */
    private static HashMap<String, SoftReference<Drawable>> iconCache;

    private HistoryManager() {
    }

    public static HistoryManager getInstance() {
        if (instance == null) {
            instance = new HistoryManager();
        }

        return instance;
    }

    /**
     * Returns 1 when parentId is 1. Otherwise it adds the depth of the record whose id equals
     * parentId, if one exists. For example, a stored depth of 4 gives 5.
     */
    private int getDepthUnder(Context context, long parentId) {
        int depth = 1;

        if (parentId == 1) {
            return depth;
        }

        PageRecord item = HistoryStore.getInstance().getById(context, parentId);

        if (null != item) {
            depth += item.depth;
        }

        return depth;
    }

    /**
     * The parentId argument is both the new record's parentId and, for a folder, the id passed to
     * getDepthUnder. Any exception from getDepthUnder is ignored and depth stays unset.
     */
    public PageRecord addEntry(Context context, String url, String name, Bitmap icon, Bitmap background, long parentId, boolean isFolder) {
        PageRecord item = new PageRecord();
        item.url = url;
        item.title = name;
        item.parentId = parentId;
        item.isFolder = isFolder;
        item.preview = icon;
        item.thumbnail = background;
        // Every new entry starts at level 1 whatever its parent, and depth is filled in only for
        // folders.
        item.level = 1;

        // E.g. a folder under a parent stored with depth 2 gets depth 3, and one under id 1 gets 1
        // without a lookup.
        if (isFolder) {
            try {
                item.depth = getDepthUnder(context, parentId);
            } catch (Exception e) {
            }
        }

        // Returns whatever HistoryStore.insert gives back for the filled record.
        return HistoryStore.getInstance().insert(context, item);
    }

    /**
     * The one bitmap is used for both the preview and the thumbnail, and the entry is never a
     * folder.
     */
    public PageRecord addEntry(Context context, String url, String name, Bitmap background, long parentId) {
        return addEntry(context, url, name, background, background, parentId, false);
    }

    /**
     * The flag passed to update is true only when the parent actually changed. A missing id
     * does nothing.
     */
    public void updateEntry(Context context, long id, String url, String name, long parentId) {
        // url and title are overwritten even when they are unchanged.
        PageRecord item = HistoryStore.getInstance().getById(context, id);

        if (item != null) {
            item.url = url;
            item.title = name;
            boolean moved = false;

            if (item.parentId != parentId) {
                item.parentId = parentId;
                moved = true;
            }

            // One update call writes the new url, the new title and, when moved, the new parent.
            HistoryStore.getInstance().update(context, item, moved);
        }
    }

    public boolean setDeleted(Context context, long id, boolean deleted) {
        HistoryStore.getInstance().setDeleted(context, id, deleted);
        // The result is true whatever the store did, so callers cannot learn from it whether a row
        // matched.
        return true;
    }

    public boolean removeEntryByUrl(Context context, String url) {
        HistoryStore.getInstance().removeByUrl(context, url);
        // Returns true in every case, like setDeleted.
        return true;
    }

    public void removeEntry(Context context, long id) {
        HistoryStore.getInstance().remove(context, id);
    }

    public PageRecord findEntryByUrl(Context context, String url) {
        return HistoryStore.getInstance().findByUrl(context, url);
    }

    public PageRecord findEntryByTitle(Context context, String name) {
        return HistoryStore.getInstance().findByTitle(context, name);
    }

    public PageRecord findEntryById(Context context, long id) {
        return HistoryStore.getInstance().getById(context, id);
    }

    public ArrayList<PageRecord> getChildEntries(Context context, long parent) {
        return HistoryStore.getInstance().getChildren(context, parent);
    }

    public ArrayList<PageRecord> getRootEntries(Context context, long root) {
        return HistoryStore.getInstance().getRootChildren(context, root);
    }

    /**
     * findFolderPosition and getFolderCount both return this same count.
     */
    public int countFolders(Context context, long parent) {
        return HistoryStore.getInstance().countFolders(context, parent);
    }

    public long getParentOf(Context context, long id) {
        return HistoryStore.getInstance().getParentId(context, id);
    }

    public void setEntryPosition(Context context, long id, int position) {
        HistoryStore.getInstance().setPosition(context, id, position);
    }

    public void addWebEntry(Context context, String url, String title, Bitmap image) {
        WebStore.getInstance().add(context, url, title, image);
    }

    public void removeWebEntry(Context context, long id) {
        WebStore.getInstance().remove(context, id);
    }

    public void setWebFlag(Context context, long id, boolean flag) {
        WebStore.getInstance().setFlag(context, id, flag);
    }

    public void clearWebEntries(Context context) {
        WebStore.getInstance().clear(context);
    }

    public void cacheIcon(Context context, String url, Bitmap image) {
        WebStore.getInstance().saveIcon(context, url, image);

        // A null image is still handed to saveIcon but posts nothing. A non-null one posts a
        // HomeLinkEvent with code 34 and the url as label to the default EventBus once saveIcon
        // returns.
        if (null != image) {
            HomeLinkEvent event = new HomeLinkEvent();
            event.setCode(34);
            event.setLabel(url);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Holds the cursor for one suggestion type and row limit. query fills the cursor and moves to
     * the first row, and the private getters read the current row: the "search" column for
     * HISTORY_KEYWORD and NAVSUGGEST, and title, url and bookmark otherwise.
     */
    class HistoryQuery extends CursorHolder {

        private SuggestionItem.SuggestionType type = SuggestionType.URL_WHAT_YOU_TYPED;
        /**
         * Sent as the "limit" URI parameter of each query; querySuggestions also stops its loop at
         * its own max.
         */
        private int limit = 0;

        public HistoryQuery(SuggestionType which, int max) {
            type = which;
            limit = max;
        }

        public void query(Context context, CharSequence match) {
            // A cursor from an earlier query on this holder is closed before the field is
            // replaced.
            if (null != cursor) {
                cursor.close();
            }

            // HISTORY_URL and HISTORY_TITLE ignore the typed text. The first lists history by
            // date, newest first; the second lists only rows with visits, most visited first.
            switch (type) {
                case URL_WHAT_YOU_TYPED:
                    queryByUrl(context, match, BrowserProvider.Suggest.TYPED_URI.buildUpon(), limit);
                    break;

                case HISTORY_BODY:
                    queryByUrl(context, match, BrowserProvider.Suggest.BODY_URI.buildUpon(), limit);
                    break;

                case HISTORY_URL:
                    queryHistory(context, null, "date", limit);
                    break;

                case HISTORY_TITLE:
                    queryHistory(context, "visits > 0", "visits", limit);
                    break;

                case HISTORY_KEYWORD:
                    // Exceptions from the searches query are caught and ignored, and execution
                    // carries on to the moveToFirst step.
                    try {
                        querySearches(context, null, "date", limit);
                    } catch (final Exception e) {
                    }
                    break;

                case NAVSUGGEST:
                    // quotes are doubled so the input stays inside the SQL string literals
                    String pattern = match.toString().replace("'", "''");

                    // E.g. input a'b/c gives a''b//c inside the LIKE pattern and a''b/c in the
                    // not-equal test.
                    try {
                        // The search text must contain the input but not equal it exactly. A slash,
                        // the escape character, is doubled so that it matches itself.
                        querySearches(context, "search LIKE '%" + pattern.replace("/", "//") + "%'escape '/'" + "AND search <> '" + pattern + "'",
                                "date", limit);
                    } catch (final Exception e) {
                    }
                    break;

                default:
                    // Types without a branch, such as the SEARCH_ ones, return here without
                    // querying or positioning a cursor.
                    return;
            }

            // Moving to the first row lets the getters read it at once; querySuggestions then
            // advances with moveToNext.
            if (null != cursor) {
                cursor.moveToFirst();
            }
        }

        /**
         * Reads _id and search from the searches URI, sorted by the given column in descending
         * order, with max carried as the "limit" query parameter.
         */
        public void querySearches(Context context, String where, String sort, int max) {
            Uri db = BookmarkStore.Searches.CONTENT_URI.buildUpon().appendQueryParameter("limit", Integer.toString(max)).build();
            cursor = context.getContentResolver().
                    query(db, new String[]{"_id", "search"}, where, null, sort + " DESC");
        }


        /**
         * Same shape as querySearches but on the history URI with the shared projection; a null
         * where selects every row.
         */
        public void queryHistory(Context context, String where, String sort, int max) {
            Uri db = BookmarkStore.History.CONTENT_URI.buildUpon().appendQueryParameter("limit", Integer.toString(max)).build();
            cursor = context.getContentResolver().
                    query(db, projection, where, null, sort + " DESC");
        }

        public void queryByUrl(Context context, CharSequence match, Uri.Builder entry, int max) {
            String pattern = match + "%";

            if (pattern.startsWith("file:///")) {
                pattern = pattern.substring(pattern.indexOf("/") + 3);
            } else if (pattern.startsWith("http://") || pattern.startsWith("https://")) {
                pattern = pattern.substring(pattern.indexOf("/") + 2);
            } else if (pattern.startsWith("www.") || pattern.startsWith("m.") || pattern.startsWith("wap.") || pattern.startsWith("3g.")) {
                int prefixIndex = pattern.indexOf(".") + 1;
                pattern = pattern.substring(prefixIndex);
            }

            // The seven url forms put back each scheme and host prefix, so text typed without them
            // still matches stored urls. The bare pattern is the eighth argument and binds to the
            // title LIKE.
            final String[] queries = {
                    "http://" + pattern,
                    "http://www." + pattern,
                    "https://" + pattern,
                    "https://www." + pattern,
                    "http://wap." + pattern,
                    "http://3g." + pattern,
                    "http://m." + pattern,
                    pattern
            };

            // This adds to the builder the caller passed; query hands in a fresh buildUpon() each
            // time.
            entry.appendQueryParameter("limit", Integer.toString(max));

            // Only SQLiteCantOpenDatabaseException is caught and printed here; other exceptions
            // reach query and then querySuggestions.
            try {
                cursor = context.getContentResolver().query(entry.build(), projection,
                        "(url LIKE ? OR url LIKE ? OR url LIKE ? OR url LIKE ?" +
                                " OR url LIKE ? OR url LIKE ? OR url LIKE ? OR title LIKE ?)",
                        (null == match ? null : queries), null);

            } catch (SQLiteCantOpenDatabaseException e) {
                e.printStackTrace();
            }
        }

        private String getDisplayTitle() {
            // Search rows show their search text.
            if (type == SuggestionType.HISTORY_KEYWORD || type == SuggestionType.NAVSUGGEST) {
                return cursor.getString(cursor.getColumnIndex("search"));
            }

            final String title = cursor.getString(cursor.getColumnIndex("title"));
            final String url = cursor.getString(cursor.getColumnIndex("url"));
            return (TextUtils.isEmpty(title) || TextUtils.getTrimmedLength(title) == 0 ? UrlUtils.formatUrl(url) : title);
        }

        private String getSubtitle() {
            if (type == SuggestionType.HISTORY_KEYWORD || type == SuggestionType.NAVSUGGEST) {
                return cursor.getString(cursor.getColumnIndex("search"));
            }

            final String title = cursor.getString(cursor.getColumnIndex("title"));
            final String url = cursor.getString(cursor.getColumnIndex("url"));
            // Empty when the title is blank, since the title line already shows the url then, or
            // when the title equals the url exactly. Otherwise it is the url formatted as for the
            // title.
            return (TextUtils.isEmpty(title) || TextUtils.getTrimmedLength(title) == 0 ||
                    title.equals(url)) ? "" : UrlUtils.formatUrl(url);
        }

        private String getUrl() {
            // For search rows the search text is returned in place of a url.
            if (type == SuggestionType.HISTORY_KEYWORD || type == SuggestionType.NAVSUGGEST) {
                return cursor.getString(cursor.getColumnIndex("search"));
            }

            return cursor.getString(cursor.getColumnIndex("url"));
        }

        private boolean isBookmarked() {
            // Search cursors have no bookmark column, so those rows report false.
            if (type == SuggestionType.HISTORY_KEYWORD || type == SuggestionType.NAVSUGGEST) {
                return false;
            }

            // Only a stored value of exactly 1 counts as bookmarked.
            return cursor.getInt(cursor.getColumnIndex("bookmark")) == 1;
        }
    }

    public ArrayList<FavoriteRecord> getHistoryEntries(Context context) {
        return WebStore.getInstance().getAll(context);
    }

    public boolean removeHistoryByUrl(Context context, String url) {
        return WebStore.getInstance().removeByUrl(context, url);
    }

    public ArrayList<SuggestionItem> querySuggestions(Context context, String prefix, SuggestionItem.SuggestionType type, int max) {
        ArrayList<SuggestionItem> results = new ArrayList<SuggestionItem>();
        // A new holder on each call, so no cursor is shared between calls.
        HistoryQuery c = new HistoryQuery(type, max);
        c.query(context, prefix);

        // getCount is 0 for a null cursor, so no rows or no cursor gives an empty list.
        if (c.getCount() > 0) {
            int count = 0;
            // The do-while adds at least one row, which the count check allows, and stops after
            // max items or the last row. So max 3 over 10 rows keeps rows 1 to 3, and max 0 still
            // keeps the first row.
            do {
                final String title = c.getDisplayTitle();
                final String subtitle = c.getSubtitle();
                final String url = c.getUrl();

                // Keyword and navsuggest rows become SEARCH_HISTORY items and all others
                // HISTORY_URL; every item gets relevance 0 and level 1.
                final SuggestionItem.SuggestionType itemType = (
                        (type == SuggestionItem.SuggestionType.HISTORY_KEYWORD
                                || type == SuggestionItem.SuggestionType.NAVSUGGEST) ? SuggestionItem.SuggestionType.SEARCH_HISTORY
                                : SuggestionItem.SuggestionType.HISTORY_URL);

                // The subtitle is the display value: empty when the title already is the URL.
                results.add(new SuggestionItem(itemType, 0, 1, url, title, subtitle,
                        c.isBookmarked()));

                count++;
            } while (c.cursor.moveToNext() && count < max);
        }

        // The items hold strings copied out of the rows, so the cursor can be closed before
        // returning.
        c.close();
        return results;
    }

    public SearchEntry getSystemFolder(Context context) {
        return HistoryStore.getInstance().getSystemFolder(context);
    }

    public Long findIdByUrl(Context context, String url) {
        return HistoryStore.getInstance().findIdByUrl(context, url);
    }

    public HistoryRecord findSearchWord(Context context, String word) {
        return SuggestionStore.getInstance().find(context, word);
    }

    public void loadIconCache(Context context) {
        if (null != iconCache) {
            // Clearing also empties the map for any caller still holding it from getIconCache, not
            // just this field.
            iconCache.clear();
            iconCache = null;
        }

        iconCache = IconCache.getInstance().load(context);

        // An empty load is dropped so that getIconCache treats it as not loaded.
        if (null != iconCache && iconCache.size() == 0) {
            iconCache.clear();
            iconCache = null;
        }
    }

    public HashMap<String, SoftReference<Drawable>> getIconCache(Context context) {
        // With nothing stored, it loads a fresh map on each call without keeping it, until
        // loadIconCache stores a non-empty one.
        if (null == iconCache || iconCache.size() <= 0) {
            return IconCache.getInstance().load(context);
        }

        return iconCache;
    }

    public void clearSuggestions(Context context) {
        SuggestionStore.getInstance().clear(context);
    }

    public ArrayList<PageRecord> getFolderEntries(Context context, long parent) {
        return HistoryStore.getInstance().getFolders(context, parent);
    }

    /**
     * Gives the same folder as getSystemFolder.
     */
    public SearchEntry getRootFolder(Context context) {
        return getSystemFolder(context);
    }

    /**
     * The id of a folder with this title, 0 when there is none.
     */
    public long getFolderId(Context context, String title) {
        // The title lookup does not check isFolder, so any entry with this title supplies its id.
        PageRecord item = findEntryByTitle(context, title);
        return null != item ? item.id : 0;
    }

    /**
     * getChildren, getChildBookmarks and getBookmarks all return getChildEntries unchanged.
     */
    public ArrayList<PageRecord> getChildren(Context context, long parent) {
        return getChildEntries(context, parent);
    }

    public ArrayList<PageRecord> getChildBookmarks(Context context, long parent) {
        return getChildEntries(context, parent);
    }

    public ArrayList<PageRecord> getBookmarks(Context context, long parent) {
        return getChildEntries(context, parent);
    }

    /**
     * Alias of getRootEntries.
     */
    public ArrayList<PageRecord> getRootChildren(Context context, long root) {
        return getRootEntries(context, root);
    }

    /**
     * Alias of getFolderEntries.
     */
    public ArrayList<PageRecord> listFolders(Context context, long parent) {
        return getFolderEntries(context, parent);
    }

    /**
     * getParentId and getParentFolderId both return getParentOf.
     */
    public long getParentId(Context context, long id) {
        return getParentOf(context, id);
    }

    public long getParentFolderId(Context context, long id) {
        return getParentOf(context, id);
    }

    public int getFolderCount(Context context, long parent) {
        return countFolders(context, parent);
    }

    /**
     * Returns the folder count under parent, the same value as getFolderCount.
     */
    public int findFolderPosition(Context context, long parent) {
        return countFolders(context, parent);
    }

    /**
     * Removes the record outright, unlike deleteBookmarkRecords, which sets the deleted flag and
     * always returns true.
     */
    public void deleteBookmark(Context context, long id) {
        removeEntry(context, id);
    }

    public boolean deleteBookmarkRecords(Context context, long id, boolean value) {
        return setDeleted(context, id, value);
    }

    public void updatePosition(Context context, long id, int position) {
        setEntryPosition(context, id, position);
    }

    /**
     * True exactly when findIdByUrl returns a non-null id.
     */
    public boolean hasBookmark(Context context, String url) {
        return null != findIdByUrl(context, url);
    }

    /**
     * Alias of getHistoryEntries; clearHistory below likewise forwards to clearWebEntries.
     */
    public ArrayList<FavoriteRecord> getHistory(Context context) {
        return getHistoryEntries(context);
    }

    public void clearHistory(Context context) {
        clearWebEntries(context);
    }

    /**
     * Deletes the history from dayStart on (after true) or before it.
     */
    public void deleteHistory(Context context, long dayStart, boolean after) {
        WebStore.getInstance().removeByDate(context, dayStart, after);
    }

    /**
     * Reloads only the icon map; no history rows are read.
     */
    public void refreshHistory(Context context) {
        loadIconCache(context);
    }

    /**
     * Stores a search word in SuggestionStore, the same store that findSearchWord reads and
     * clearSuggestions empties.
     */
    public void addHistory(Context context, String word) {
        SuggestionStore.getInstance().add(context, word);
    }

    /**
     * Base for cursor holders. Subclasses assign cursor, and getCount and close accept a null
     * cursor, so both work before any query.
     */
    abstract class CursorHolder {

        /**
         * Package-visible so querySuggestions can call moveToNext on it directly.
         */
        Cursor cursor;

        public int getCount() {
            return null != cursor ? cursor.getCount() : 0;
        }

        public void close() {
            if (null != cursor) {
                cursor.close();
            }
        }
    }
}

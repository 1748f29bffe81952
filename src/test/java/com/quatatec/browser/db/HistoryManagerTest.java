/*
 * Exercises HistoryManager through the app's content provider. Bookmark tests cover the folder
 * tree with ordering, rename, move and subtree delete. History tests cover visit counts, the
 * bookmark flag and deletion by date, and further tests cover URL and search-word suggestions and
 * the favicon cache. Each test uses the singleton with the Robolectric application context and
 * reads results back through the same manager.
 */
package com.quatatec.browser.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;

import com.quatatec.browser.db.model.FavoriteRecord;
import com.quatatec.browser.db.model.PageRecord;
import com.quatatec.browser.db.provider.BookmarkStore;
import com.quatatec.browser.db.provider.BrowserProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryManagerTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final HistoryManager hm = HistoryManager.getInstance();

    /**
     * Joins titles, each followed by a comma, e.g. Work then A gives Work,A,; comparisons
     * therefore check order as well as content.
     */
    private static String titles(List<PageRecord> list) {
        StringBuilder sb = new StringBuilder();
        for (PageRecord r : list) {
            sb.append(r.title).append(',');
        }
        return sb.toString();
    }

    @Test
    public void bookmarkTree() {
        // Parent 1 serves as the root folder id throughout; the null URL and true flag make Work a
        // folder.
        PageRecord folder = hm.addEntry(ctx, null, "Work", null, null, 1, true);
        PageRecord a = hm.addEntry(ctx, "http://a.com/", "A", null, 1);
        PageRecord child = hm.addEntry(ctx, "http://c.com/", "C", null, folder.id);
        // folder and child: folders listed first, depth below the root, parent of the child
        assertEquals("Work,A,", titles(hm.getChildren(ctx, 1)));
        assertEquals(1, hm.findEntryById(ctx, folder.id).depth);
        assertEquals(folder.id, hm.getParentFolderId(ctx, child.id));
        assertEquals(1, hm.getParentFolderId(ctx, folder.id));
        assertEquals(1, hm.getFolderCount(ctx, 1));
        assertEquals("Work,", titles(hm.listFolders(ctx, 1)));
        // order: the higher position comes first
        PageRecord b = hm.addEntry(ctx, "http://b.com/", "B", null, 1);
        // Positions B=2 and A=1 put B before A, while folders still lead, giving Work,B,A,.
        hm.updatePosition(ctx, b.id, 2);
        hm.updatePosition(ctx, a.id, 1);
        assertEquals("Work,B,A,", titles(hm.getBookmarks(ctx, 1)));
        // rename, and move
        hm.updateEntry(ctx, folder.id, null, "Job", 1);
        assertEquals(folder.id, hm.getFolderId(ctx, "Job"));
        // Keeping the URL and title but passing folder.id as parent moves B into the folder, which
        // then lists B,C,.
        hm.updateEntry(ctx, b.id, "http://b.com/", "B", folder.id);
        assertEquals("B,C,", titles(hm.getChildren(ctx, folder.id)));
        // duplicate URL
        assertEquals(child.id, hm.findEntryByUrl(ctx, "http://c.com/").id);
        assertTrue(hm.hasBookmark(ctx, "http://c.com/"));
        // delete with subtree, as the manage screen does
        for (PageRecord r : hm.getChildBookmarks(ctx, folder.id)) {
            hm.deleteBookmark(ctx, r.id);
            hm.deleteBookmarkRecords(ctx, r.id, true);
        }
        hm.deleteBookmark(ctx, folder.id);
        assertEquals("A,", titles(hm.getChildren(ctx, 1)));
        assertNull(hm.findEntryByUrl(ctx, "http://c.com/"));
        // a removed (marked) bookmark is no longer found
        hm.setDeleted(ctx, a.id, true);
        assertNull(hm.findEntryById(ctx, a.id));
        assertEquals(0, hm.getChildren(ctx, 1).size());
        assertNull(hm.getRootFolder(ctx));
    }

    @Test
    public void history() {
        // Two visits to x.com merge into one row with the latest title X2 and a visit count of 2,
        // so three adds give two rows.
        hm.addWebEntry(ctx, "http://x.com/", "X", null);
        hm.addWebEntry(ctx, "http://x.com/", "X2", null);
        hm.addWebEntry(ctx, "http://y.com/", "Y", null);
        ArrayList<FavoriteRecord> list = hm.getHistory(ctx);
        assertEquals(2, list.size());
        // newest first; the two visits may share a millisecond, so the x.com row is found by url
        FavoriteRecord x = list.get(0).url.equals("http://x.com/") ? list.get(0) : list.get(1);
        assertEquals("X2", x.title);
        assertEquals(2, x.visits);
        // bookmarked flag follows the live bookmarks
        assertFalse(hm.querySuggestions(ctx, "x.com", SuggestionItem.SuggestionType.URL_WHAT_YOU_TYPED, 5).get(0).isBookmarked());
        hm.addEntry(ctx, "http://x.com/", "X", null, 1);
        assertTrue(hm.querySuggestions(ctx, "x.com", SuggestionItem.SuggestionType.URL_WHAT_YOU_TYPED, 5).get(0).isBookmarked());
        hm.removeEntryByUrl(ctx, "http://x.com/");
        assertFalse(hm.querySuggestions(ctx, "x.com", SuggestionItem.SuggestionType.URL_WHAT_YOU_TYPED, 5).get(0).isBookmarked());
        // delete by day keeps what is older than the day
        ContentValues old = new ContentValues();
        old.put("url", "http://old.com/");
        old.put("date", System.currentTimeMillis() - 3 * 86400000L);
        ctx.getContentResolver().insert(BookmarkStore.History.CONTENT_URI, old);
        // With the cutoff one day back, the x.com and y.com rows added just now are removed and
        // only old.com is left.
        hm.deleteHistory(ctx, System.currentTimeMillis() - 86400000L, true);
        list = hm.getHistory(ctx);
        assertEquals(1, list.size());
        assertEquals("http://old.com/", list.get(0).url);
        hm.clearHistory(ctx);
        assertEquals(0, hm.getHistory(ctx).size());
    }

    @Test
    public void suggestQuery() {
        hm.addWebEntry(ctx, "http://www.example.com/", "Example", null);
        hm.addWebEntry(ctx, "https://example.org/", "Other", null);
        hm.addWebEntry(ctx, "https://example.org/", "Other", null);
        hm.addWebEntry(ctx, "http://unrelated.com/", "Unrelated", null);
        List<SuggestionItem> items = hm.querySuggestions(ctx, "http://exam", SuggestionItem.SuggestionType.URL_WHAT_YOU_TYPED, 5);
        assertEquals(2, items.size());
        // typed suggestions come by visits
        assertEquals("https://example.org/", items.get(0).getUrl());
        // example.org, visited twice against once for example.com, leads and is reported as a
        // history URL with its stored title.
        assertEquals("Other", items.get(0).getTitle());
        assertEquals(SuggestionItem.SuggestionType.HISTORY_URL, items.get(0).getType());
        // the limit parameter caps the rows
        Cursor c = ctx.getContentResolver().query(BrowserProvider.Suggest.BODY_URI.buildUpon()
                .appendQueryParameter("limit", "1").build(), null, null, null, null);
        // The query on BODY_URI with limit 1 returns a single row although more history rows
        // exist.
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void searchWords() {
        // Repeated words are stored once: foo bar twice and foo once give two keywords for an
        // empty prefix.
        hm.addHistory(ctx, "foo bar");
        hm.addHistory(ctx, "foo bar");
        hm.addHistory(ctx, "foo");
        assertNotNull(hm.findSearchWord(ctx, "foo bar"));
        assertEquals(2, hm.querySuggestions(ctx, "", SuggestionItem.SuggestionType.HISTORY_KEYWORD, 5).size());
        // For NAVSUGGEST, foo matches foo bar but not the entry equal to the typed text, leaving
        // one SEARCH_HISTORY row.
        List<SuggestionItem> items = hm.querySuggestions(ctx, "foo", SuggestionItem.SuggestionType.NAVSUGGEST, 5);
        assertEquals(1, items.size());
        assertEquals("foo bar", items.get(0).getTitle());
        assertEquals(SuggestionItem.SuggestionType.SEARCH_HISTORY, items.get(0).getType());
        // a slash is matched as itself
        hm.addHistory(ctx, "a.com/b");
        assertEquals("a.com/b", hm.querySuggestions(ctx, "a.com/", SuggestionItem.SuggestionType.NAVSUGGEST, 5).get(0).getTitle());
        // clearSuggestions removes the stored search words, so the lookup of foo bar returns null.
        hm.clearSuggestions(ctx);
        assertNull(hm.findSearchWord(ctx, "foo bar"));
    }

    @Test
    public void favicons() {
        Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Caching the same URL twice and a null bitmap for another URL covers repeats and a
        // missing icon.
        hm.cacheIcon(ctx, "http://i.com/", icon);
        hm.cacheIcon(ctx, "http://i.com/", icon);
        hm.cacheIcon(ctx, "http://none.com/", null);
        // a home page left by an earlier test may add its own icons
        assertFalse(hm.getIconCache(ctx).containsKey("http://none.com/"));
        // The cached value is unwrapped with get(), and it must still yield the bitmap.
        assertNotNull(hm.getIconCache(ctx).get("http://i.com/").get());
    }
}

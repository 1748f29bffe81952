/*
 * Drives the bookmarks and history screens under Robolectric against the app's real store. Each
 * test writes rows through HistoryManager or the history provider, opens BHActivity and waits for
 * the lists to fill. It then acts on a row, a menu or a button, and checks the store and often the
 * list. Loads run off the main thread after a delay, so idleUntil advances the looper and sleeps
 * in turns. The row-menu helpers read the popup and the started activities through Robolectric's
 * shadows.
 */
package com.quatatec.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quatatec.browser.R;
import com.quatatec.browser.bkhis.activity.BookmarkDirActivity;
import com.quatatec.browser.bkhis.activity.EditBookmarkActivity;
import com.quatatec.browser.bkhis.fragment.HistoryFragment;
import com.quatatec.browser.db.HistoryManager;
import com.quatatec.browser.db.model.PageRecord;
import com.quatatec.browser.db.provider.BookmarkStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class BHActivityTest {

    private static final long DAY = 86400000L;
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final HistoryManager hm = HistoryManager.getInstance();

    /** The pages load after a delay and off the main thread. */
    private static void idleUntil(Callable<Boolean> done) throws Exception {
        // Runs at most 200 rounds, each giving 100 ms of looper time plus 5 ms of real sleep for
        // the loading thread. If the condition never holds, it simply returns and the test's
        // assertions fail instead.
        for (int i = 0; i < 200 && !done.call(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    /**
     * Kept so that editFromMenu can read the activity the bookmarks screen started.
     */
    private BHActivity bookmarks;

    /** The bookmarks page with its rows loaded. */
    private ListView openBookmarks() throws Exception {
        bookmarks = Robolectric.buildActivity(BHActivity.class).setup().get();
        final ListView list = (ListView) bookmarks.findViewById(R.id.scroll);
        // One row is enough, because the tests that use this helper add a single bookmark.
        idleUntil(() -> list.getCount() > 0);
        return list;
    }

    /** The history page, shown, with its rows loaded. */
    private StickyListHeadersListView openHistory(final int rows) throws Exception {
        BHActivity activity = Robolectric.buildActivity(BHActivity.class).setup().get();
        // Switches to the history tab before its list is looked up.
        activity.findViewById(R.id.bh_tab_history).performClick();
        final StickyListHeadersListView list = (StickyListHeadersListView) activity.findViewById(R.id.his_list);
        // Waits for the laid-out children as well as the adapter count, because the header walk
        // and the star click look at child views.
        idleUntil(() -> list.getCount() == rows && list.getWrappedList().getChildCount() == rows);
        return list;
    }

    private void visit(String url, long daysAgo) {
        ContentValues row = new ContentValues();
        row.put("url", url);
        // Backdated by whole days from now: daysAgo 1 gives a time 86400000 ms earlier.
        row.put("date", System.currentTimeMillis() - daysAgo * DAY);
        // Inserted straight through the history provider, not through HistoryManager.
        ctx.getContentResolver().insert(BookmarkStore.History.CONTENT_URI, row);
    }

    /** Long-presses the first row and picks an entry of the menu that pops up. */
    private static void longPressAndPick(ListView list, int entry) {
        // Calls the long-click listener directly for position 0, as a long press on the first row
        // would.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // The row menu is a popup window whose content is a ListView of entry names.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Entries are matched by their text, so the order of the menu does not matter.
        String name = list.getContext().getString(entry);
        for (int i = 0; i < menu.getCount(); i++) {
            if (name.equals(menu.getItemAtPosition(i))) menu.performItemClick(null, i, i);
        }
    }

    private EditBookmarkActivity editFromMenu() throws Exception {
        longPressAndPick(openBookmarks(), R.string.ct_menu_edit_bookmark);
        // The edit screen is launched by the bookmarks activity, and its intent is replayed to
        // build EditBookmarkActivity.
        Intent intent = shadowOf(bookmarks).getNextStartedActivity();
        return Robolectric.buildActivity(EditBookmarkActivity.class, intent).setup().get();
    }

    private static void headers(View v, LinkedHashSet<String> out) {
        // Collects the day headers by id, in the order they are met. The set keeps one copy of
        // each text, so two rows from the same day give one header.
        if (v.getId() == R.id.history_group_listitem) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) headers(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void tappedBookmarkOpensInCurrentTab() throws Exception {
        // Added under parent 1, the folder that the removal test reads back with getChildren.
        hm.addEntry(ctx, "http://b.com/", "B", null, 1);
        BHActivity activity = Robolectric.buildActivity(BHActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.scroll);
        idleUntil(() -> list.getCount() > 0);

        list.performItemClick(null, 0, 0);
        // The last broadcast is the one checked, because others may have been sent before it.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The tap hands the URL to the browser by broadcast and closes the screen.
        assertEquals("openincurrenttab", sent.get(sent.size() - 1).getAction());
        assertEquals("http://b.com/", sent.get(sent.size() - 1).getStringExtra("url"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void historyRemoveDeletesTheHistoryRow() throws Exception {
        hm.addWebEntry(ctx, "http://h.com/", "H", null);
        BHActivity activity = Robolectric.buildActivity(BHActivity.class).setup().get();
        final StickyListHeadersListView list = (StickyListHeadersListView) activity.findViewById(R.id.his_list);
        idleUntil(() -> list.getCount() > 0);

        // Tag "bh:1" is the history page's fragment, which handles both the long press and the
        // pick.
        HistoryFragment page = (HistoryFragment) activity.getFragmentManager().findFragmentByTag("bh:1");
        page.onItemLongClick(null, null, 0, 0);
        // The menu entry is picked by its label.
        page.onPick(2, activity.getString(R.string.ct_menu_remove_item));
        assertEquals(0, hm.getHistory(ctx).size());
    }

    @Test
    public void editFromTheRowMenuRenamesTheBookmark() throws Exception {
        hm.addEntry(ctx, "http://a.com/", "A", null, 1);
        EditBookmarkActivity edit = editFromMenu();
        ((EditText) edit.findViewById(R.id.url_title)).setText("A2");
        // The right title-bar button saves the edit.
        edit.findViewById(R.id.titlebar_right).performClick();
        assertEquals("A2", hm.findEntryByUrl(ctx, "http://a.com/").title);
    }

    @Test
    public void removeFromTheRowMenuDeletesTheBookmark() throws Exception {
        hm.addEntry(ctx, "http://a.com/", "A", null, 1);
        ListView list = openBookmarks();
        longPressAndPick(list, R.string.ct_menu_remove_bookmark);
        // Removal asks for confirmation, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the confirmation posted to the main looper before the store and the list are
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(0, hm.getChildren(ctx, 1).size());
        assertEquals(0, list.getCount());
    }

    @Test
    public void editMovesTheBookmarkIntoAFolder() throws Exception {
        hm.addEntry(ctx, "http://a.com/", "A", null, 1);
        EditBookmarkActivity edit = editFromMenu();
        // Made after the edit screen is open, so the folder picker, which is built later, lists
        // it.
        PageRecord folder = hm.addEntry(ctx, null, "Work", null, null, 1, true);
        edit.findViewById(R.id.folder).performClick();
        Intent pickIntent = shadowOf(edit).getNextStartedActivity();
        BookmarkDirActivity pick = Robolectric.buildActivity(BookmarkDirActivity.class, pickIntent).setup().get();
        ListView folders = (ListView) pick.findViewById(R.id.folderlist);
        // Expects the new folder in the last row of the picker.
        folders.performItemClick(null, folders.getCount() - 1, 0);
        // Hands the picker's result back to the edit screen, as the system would when the picker
        // finishes.
        shadowOf(edit).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        edit.findViewById(R.id.titlebar_right).performClick();
        // The bookmark is now a child of the new folder.
        assertEquals("http://a.com/", hm.getChildren(ctx, folder.id).get(0).url);
    }

    @Test
    public void historyIsGroupedByDay() throws Exception {
        // Two visits today, one a day ago and one three days ago: four rows in three day groups.
        visit("http://t1.com/", 0);
        visit("http://t2.com/", 0);
        visit("http://y.com/", 1);
        visit("http://o.com/", 3);
        StickyListHeadersListView list = openHistory(4);
        LinkedHashSet<String> shown = new LinkedHashSet<>();
        headers(list, shown);
        // Days older than yesterday are headed by their date in yyyy-MM-dd form.
        String old = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 3 * DAY));
        // The headers must run from the newest day to the oldest.
        assertEquals(Arrays.asList(ctx.getString(R.string.history_group_today),
                ctx.getString(R.string.history_group_yesterday), old), new ArrayList<>(shown));
    }

    @Test
    public void clearTodayKeepsEarlierDays() throws Exception {
        visit("http://t.com/", 0);
        visit("http://y.com/", 1);
        StickyListHeadersListView list = openHistory(2);
        // The clear buttons live on the activity and are reached through the list's root view.
        list.getRootView().findViewById(R.id.bh_clear_today).performClick();
        // Only yesterday's row should remain.
        idleUntil(() -> list.getCount() == 1);
        assertEquals(1, hm.getHistory(ctx).size());
        assertEquals("http://y.com/", hm.getHistory(ctx).get(0).url);
    }

    @Test
    public void clearAllEmptiesTheHistory() throws Exception {
        visit("http://t.com/", 0);
        visit("http://y.com/", 1);
        StickyListHeadersListView list = openHistory(2);
        list.getRootView().findViewById(R.id.bh_clear_all).performClick();
        idleUntil(() -> list.getCount() == 0);
        assertEquals(0, hm.getHistory(ctx).size());
        // An emptied history shows the empty layout.
        assertEquals(View.VISIBLE, list.getRootView().findViewById(R.id.history_empty_layout).getVisibility());
    }

    @Test
    public void historyStarBookmarksThePage() throws Exception {
        hm.addWebEntry(ctx, "http://s.com/", "S", null);
        StickyListHeadersListView list = openHistory(1);
        // The star on the first history row bookmarks that page.
        list.getWrappedList().getChildAt(0).findViewById(R.id.addtobookmark).performClick();
        // The bookmark takes the history row's title.
        assertEquals("S", hm.findEntryByUrl(ctx, "http://s.com/").title);
    }

    @Test
    public void pagesRebuildTheirViews() {
        BHActivity activity = Robolectric.buildActivity(BHActivity.class).setup().get();
        FragmentManager fm = activity.getFragmentManager();
        // "bh:0" and "bh:1" are the tags of the two pages' fragments.
        for (String tag : new String[]{"bh:0", "bh:1"}) {
            Fragment page = fm.findFragmentByTag(tag);
            // Detaching and reattaching destroys and rebuilds a fragment's view.
            // executePendingTransactions applies each step at once, so the check sees the result.
            fm.beginTransaction().detach(page).commit();
            fm.executePendingTransactions();
            fm.beginTransaction().attach(page).commit();
            fm.executePendingTransactions();
            assertTrue(page.getView() != null);
        }
    }
}

/*
 * Tests ManageBookmarksActivity against the bookmark store in HistoryManager. Select-all then a
 * confirmed delete removes a folder with its children as well as top-level rows. Opening manage
 * from inside a folder on BHActivity lists only that folder. A drag reorder is stored by the time
 * back is pressed, the local bookmark type hides delete and select-all, and a row inserted during
 * select mode can still be rendered.
 */
package com.quatatec.browser.bkhis.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quatatec.browser.R;
import com.quatatec.browser.activity.BHActivity;
import com.quatatec.browser.bkhis.fragment.BookmarkAdapter;
import com.quatatec.browser.db.HistoryManager;
import com.quatatec.browser.db.model.PageRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ManageBookmarksActivityTest {

    @Test
    public void selectAllAndDeleteRemovesFolderWithItsSubtree() {
        Context ctx = RuntimeEnvironment.getApplication();
        HistoryManager hm = HistoryManager.getInstance();
        // The tree is a folder Work holding C, plus A directly under root 1, so the delete must
        // reach one level down.
        PageRecord folder = hm.addEntry(ctx, null, "Work", null, null, 1, true);
        hm.addEntry(ctx, "http://c.com/", "C", null, folder.id);
        hm.addEntry(ctx, "http://a.com/", "A", null, 1);

        ManageBookmarksActivity activity = Robolectric.buildActivity(ManageBookmarksActivity.class).setup().get();
        // A long press on row 0 enters select mode, where the select-all and delete controls are
        // clicked next.
        activity.onItemLongClick(null, null, 0, 0);
        activity.findViewById(R.id.selectall_relative).performClick();
        activity.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the confirmation posts before the store is queried.
        ShadowLooper.idleMainLooper();

        assertEquals(0, hm.getChildren(ctx, 1).size());
        // C is looked up by URL because it lived inside the deleted folder; null shows the subtree
        // went too.
        assertEquals(null, hm.findEntryByUrl(ctx, "http://c.com/"));
    }

    @Test
    public void manageOpenedInsideAFolderListsThatFolder() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        PageRecord folder = HistoryManager.getInstance().addEntry(ctx, null, "Trips", null, null, 1, true);
        HistoryManager.getInstance().addEntry(ctx, "http://t.com/", "T", null, folder.id);
        BHActivity bh = Robolectric.buildActivity(BHActivity.class).setup().get();
        ListView list = (ListView) bh.findViewById(R.id.scroll);
        // The bookmark list loads asynchronously, so the loop polls up to 200 times until the
        // folder row appears.
        for (int i = 0; i < 200 && list.getCount() == 0; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        // Row 0 is the Trips folder; clicking it enters the folder before the manage button is
        // pressed.
        list.performItemClick(null, 0, 0);
        bh.findViewById(R.id.bh_manage).performClick();

        Intent next = shadowOf(bh).getNextStartedActivity();
        ManageBookmarksActivity manage = Robolectric.buildActivity(ManageBookmarksActivity.class, next).setup().get();
        ListView shown = (ListView) manage.findViewById(R.id.list);
        // Only T, the folder's own child, is listed, not the rows of root 1.
        assertEquals(1, shown.getCount());
        assertEquals("T", ((PageRecord) shown.getItemAtPosition(0)).title);
    }

    @Test
    public void dragOrderIsKeptAfterBack() {
        Context ctx = RuntimeEnvironment.getApplication();
        HistoryManager.getInstance().addEntry(ctx, "http://a.com/", "A", null, 1);
        HistoryManager.getInstance().addEntry(ctx, "http://b.com/", "B", null, 1);
        ManageBookmarksActivity activity = Robolectric.buildActivity(ManageBookmarksActivity.class).setup().get();
        // Moving row 0 to 1 swaps A and B; the store is read only after onBackPressed, so the new
        // order must be saved by then.
        activity.onItemMoved(0, 1);
        activity.onBackPressed();
        assertEquals("B", HistoryManager.getInstance().getChildren(ctx, 1).get(0).title);
    }

    @Test
    public void localListOffersNoDeleteOnLongPress() {
        HistoryManager.getInstance().addEntry(RuntimeEnvironment.getApplication(), "http://a.com/", "A", null, 1);
        // With bookmarktype set to localBookMark, select mode shows neither the delete nor the
        // select-all control.
        Intent local = new Intent().putExtra("bookmarktype", "localBookMark");
        ManageBookmarksActivity activity = Robolectric.buildActivity(ManageBookmarksActivity.class, local).setup().get();
        activity.onItemLongClick(null, null, 0, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.delete).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.selectall_relative).getVisibility());
    }

    @Test
    public void rowAddedInSelectModeIsShown() {
        HistoryManager.getInstance().addEntry(RuntimeEnvironment.getApplication(), "http://a.com/", "A", null, 1);
        ManageBookmarksActivity activity = Robolectric.buildActivity(ManageBookmarksActivity.class).setup().get();
        activity.onItemLongClick(null, null, 0, 0);
        ListView list = (ListView) activity.findViewById(R.id.list);
        BookmarkAdapter adapter = (BookmarkAdapter) list.getAdapter();
        // Inserting a record at index 0 during select mode shifts A to index 1, and getView on
        // that index must still build a row without throwing.
        PageRecord added = new PageRecord();
        added.title = "New";
        adapter.addItem(added, 0);
        assertEquals("A", ((PageRecord) adapter.getItem(1)).title);
        adapter.getView(1, null, list);
    }
}

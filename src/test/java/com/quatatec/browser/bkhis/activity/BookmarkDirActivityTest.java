/*
 * Checks that BookmarkDirActivity, started with current_dir 1, returns RESULT_OK when a folder row
 * is tapped. The picked folder's id and name come back as the folderid and foldername extras.
 */
package com.quatatec.browser.bkhis.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.quatatec.browser.R;
import com.quatatec.browser.db.HistoryManager;
import com.quatatec.browser.db.model.PageRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookmarkDirActivityTest {

    @Test
    public void pickedFolderIsReturned() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The null URL and the true flag make Work a folder entry under parent 1.
        PageRecord folder = HistoryManager.getInstance().addEntry(ctx, null, "Work", null, null, 1, true);
        Intent intent = new Intent(ctx, BookmarkDirActivity.class).putExtra("current_dir", 1L);
        BookmarkDirActivity activity = Robolectric.buildActivity(BookmarkDirActivity.class, intent).setup().get();

        ListView list = (ListView) activity.findViewById(R.id.folderlist);
        // The new folder is expected to be the last row, so the click uses count minus one; a null
        // view is passed to the item-click listener.
        list.performItemClick(null, list.getCount() - 1, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(folder.id, shadowOf(activity).getResultIntent().getLongExtra("folderid", 0));
        assertEquals("Work", shadowOf(activity).getResultIntent().getStringExtra("foldername"));
    }
}

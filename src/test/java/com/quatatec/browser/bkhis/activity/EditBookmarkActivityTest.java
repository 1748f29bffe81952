/*
 * Tests saving through EditBookmarkActivity into folder 1. A valid title and URL are saved and the
 * screen finishes. A second entry with the same URL is refused with a dialog while the screen
 * stays open. A blank title sets an error on the title field and nothing is saved.
 */
package com.quatatec.browser.bkhis.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.quatatec.browser.R;
import com.quatatec.browser.db.HistoryManager;
import com.quatatec.browser.db.model.PageRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EditBookmarkActivityTest {

    /**
     * needDelayFinish is passed as false; a successful save is then visible as isFinishing() right
     * after the click.
     */
    private EditBookmarkActivity save(String title, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditBookmarkActivity.class)
                .putExtra("title", title).putExtra("url", url).putExtra("parent", 1L)
                .putExtra("needDelayFinish", false);
        EditBookmarkActivity activity = Robolectric.buildActivity(EditBookmarkActivity.class, intent).setup().get();
        activity.findViewById(R.id.titlebar_right).performClick();
        return activity;
    }

    /**
     * Reads the children of folder 1 afresh on each call, so counts reflect what the last save
     * wrote.
     */
    private ArrayList<PageRecord> bookmarks() {
        return HistoryManager.getInstance().getChildren(RuntimeEnvironment.getApplication(), 1);
    }

    @Test
    public void savesIntoTheFolderAndRefusesDuplicateUrl() {
        assertTrue(save("A", "http://a.com/").isFinishing());
        assertEquals(1, bookmarks().size());
        assertEquals("A", bookmarks().get(0).title);

        EditBookmarkActivity second = save("B", "http://a.com/");
        assertFalse(second.isFinishing());
        assertEquals(1, bookmarks().size());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void refusesEmptyTitle() {
        // A title of only spaces is treated as empty, so no bookmark is written.
        EditBookmarkActivity activity = save("  ", "http://a.com/");
        assertFalse(activity.isFinishing());
        assertNotNull(((EditText) activity.findViewById(R.id.url_title)).getError());
        assertEquals(0, bookmarks().size());
    }
}

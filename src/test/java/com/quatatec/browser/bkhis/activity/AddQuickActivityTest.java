/*
 * Verifies that AddQuickActivity saves a page as a bookmark in folder 1 only once. A second save
 * of the same URL reports an existing bookmark instead of adding a duplicate.
 */
package com.quatatec.browser.bkhis.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.quatatec.browser.R;
import com.quatatec.browser.db.HistoryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddQuickActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Each call builds a fresh activity from the same title and URL extras and presses the title
     * bar's right button to save.
     */
    private void save() {
        Intent intent = new Intent(ctx, AddQuickActivity.class).putExtra("title", "Page").putExtra("url", "http://p.com/");
        AddQuickActivity activity = Robolectric.buildActivity(AddQuickActivity.class, intent).setup().get();
        activity.findViewById(R.id.titlebar_right).performClick();
    }

    @Test
    public void savesThePageAsBookmarkOnce() {
        save();
        save();
        // Idling lets the toast from the second save be posted before it is read; folder 1 must
        // still hold exactly one entry with the saved URL.
        ShadowLooper.idleMainLooper();
        assertEquals(ctx.getString(R.string.deskview_bookmark_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(1, HistoryManager.getInstance().getChildren(ctx, 1).size());
        assertEquals("http://p.com/", HistoryManager.getInstance().getChildren(ctx, 1).get(0).url);
    }
}

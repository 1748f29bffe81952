package com.quatatec.browser.bkhis.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.DialogInterface;

import com.quatatec.browser.R;
import com.quatatec.browser.db.HistoryManager;
import com.quatatec.browser.db.model.PageRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ManageBookmarksActivityTest {

    @Test
    public void selectAllAndDeleteRemovesFolderWithItsSubtree() {
        Context ctx = RuntimeEnvironment.getApplication();
        HistoryManager hm = HistoryManager.getInstance();
        PageRecord folder = hm.addEntry(ctx, null, "Work", null, null, 1, true);
        hm.addEntry(ctx, "http://c.com/", "C", null, folder.id);
        hm.addEntry(ctx, "http://a.com/", "A", null, 1);

        ManageBookmarksActivity activity = Robolectric.buildActivity(ManageBookmarksActivity.class).setup().get();
        activity.onItemLongClick(null, null, 0, 0);
        activity.findViewById(R.id.selectall_relative).performClick();
        activity.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(0, hm.getChildren(ctx, 1).size());
        assertEquals(null, hm.findEntryByUrl(ctx, "http://c.com/"));
    }
}

/*
 * Checks the folder form of SingleDirActivity under parent 1. An id of -1 creates a folder, and a
 * second folder with the same name is refused with a toast. A real id renames that folder in
 * place.
 */
package com.quatatec.browser.bkhis.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.quatatec.browser.R;
import com.quatatec.browser.db.HistoryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SingleDirActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Each call builds a fresh screen from the id, old title and parent extras, types the name and
     * presses the title bar's right button.
     */
    private void submit(long id, String oldTitle, String name) {
        Intent intent = new Intent(ctx, SingleDirActivity.class)
                .putExtra("id", id).putExtra("title", oldTitle).putExtra("parent", 1L);
        SingleDirActivity activity = Robolectric.buildActivity(SingleDirActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.book_input_folder_name)).setText(name);
        activity.findViewById(R.id.titlebar_right).performClick();
    }

    @Test
    public void createsRenamesAndRefusesSameTitleSibling() {
        HistoryManager hm = HistoryManager.getInstance();
        // With -1 as the id a new folder is made; its id is read back by name for the rename
        // below.
        submit(-1, null, "Work");
        long id = hm.getFolderId(ctx, "Work");
        assertEquals(1, hm.listFolders(ctx, 1).size());

        submit(-1, null, "Work");
        assertEquals(ctx.getString(R.string.cannot_make_newfolder), ShadowToast.getTextOfLatestToast());
        assertEquals(1, hm.listFolders(ctx, 1).size());

        // Renaming keeps both the id and the folder count, so the row is updated rather than
        // replaced.
        submit(id, "Work", "Home");
        assertEquals(id, hm.getFolderId(ctx, "Home"));
        assertEquals(1, hm.listFolders(ctx, 1).size());
    }
}

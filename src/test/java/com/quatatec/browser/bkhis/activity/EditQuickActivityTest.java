/*
 * Exercises EditQuickActivity as reached from a bookmark's long-press menu on the BHActivity
 * screen. pickAndSave seeds a bookmark, waits for the list to load and picks a menu entry. It then
 * builds the started screen from its intent and presses save. One test expects a new home-page
 * grid cell, another an INSTALL_SHORTCUT broadcast carrying the bookmark's name and URL, and a
 * third checks the address field when only a URL is given.
 */
package com.quatatec.browser.bkhis.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.quatatec.browser.Host;
import com.quatatec.browser.R;
import com.quatatec.browser.activity.BHActivity;
import com.quatatec.browser.activity.MainActivity;
import com.quatatec.browser.bkhis.fragment.BookmarkFragment;
import com.quatatec.browser.db.HistoryManager;
import com.quatatec.browser.view.hmpage.HomePageView;
import com.quatatec.browser.view.hmpage.my.HomePageController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EditQuickActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** A bookmark's menu entry on the bookmarks screen, then OK on the screen it opens. */
    private void pickAndSave(String url, int menu) throws Exception {
        HistoryManager.getInstance().addEntry(ctx, url, "Quick", null, 1);
        BHActivity bh = Robolectric.buildActivity(BHActivity.class).setup().get();
        ListView list = (ListView) bh.findViewById(R.id.scroll);
        // The list fills asynchronously, so the loop idles up to 200 rounds of 100 ms of looper
        // time plus a 5 ms real sleep until a row appears.
        for (int i = 0; i < 200 && list.getCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        // The bookmarks page is found by its fragment tag. A long press on row 0 opens its menu,
        // and onPick selects the entry whose label matches the given string resource.
        BookmarkFragment page = (BookmarkFragment) bh.getFragmentManager().findFragmentByTag("bh:0");
        page.onItemLongClick(null, null, 0, 0);
        page.onPick(0, ctx.getString(menu));
        Intent next = shadowOf(bh).getNextStartedActivity();
        Activity edit = Robolectric.buildActivity(EditQuickActivity.class, next).setup().get();
        edit.findViewById(R.id.save).performClick();
        // One second of looper time lets the save's posted work run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    @Test
    public void addToHomePageShowsTheCellAtOnce() throws Exception {
        // the home page lives across tests: the one shown must be the one the app adds to
        HomePageView.release();
        ReflectionHelpers.setStaticField(HomePageController.class, "instance", null);
        Host.prepare();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        GridView grid = (GridView) main.findViewById(R.id.cell_layer);
        // Counting before the save makes the check relative, so cells already present do not
        // matter.
        int before = grid.getCount();
        pickAndSave("http://quick.example/home", R.string.ct_menu_addshortcut);
        assertEquals(before + 1, grid.getCount());
    }

    @Test
    public void sendToDesktopBroadcastsTheShortcut() throws Exception {
        pickAndSave("http://quick.example/desk", R.string.ct_menu_sendto_desktop);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The shortcut is expected to be the most recent broadcast, so the last one in the list is
        // taken.
        Intent shortcut = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("Quick", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent open = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("http://quick.example/desk", open.getDataString());
    }

    @Test
    public void addressIsShownWithoutATitle() {
        Intent intent = new Intent(ctx, EditQuickActivity.class).putExtra("url", "http://q.com/");
        Activity edit = Robolectric.buildActivity(EditQuickActivity.class, intent).setup().get();
        assertEquals("http://q.com/", ((EditText) edit.findViewById(R.id.address)).getText().toString());
    }
}

package com.quatatec.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.quatatec.browser.R;
import com.quatatec.browser.bkhis.fragment.HistoryFragment;
import com.quatatec.browser.db.HistoryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class BHActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final HistoryManager hm = HistoryManager.getInstance();

    /** The pages load after a delay and off the main thread. */
    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    @Test
    public void tappedBookmarkOpensInCurrentTab() throws Exception {
        hm.addEntry(ctx, "http://b.com/", "B", null, 1);
        BHActivity activity = Robolectric.buildActivity(BHActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.scroll);
        idleUntil(() -> list.getCount() > 0);

        list.performItemClick(null, 0, 0);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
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

        HistoryFragment page = (HistoryFragment) activity.getFragmentManager().findFragmentByTag("bh:1");
        page.onItemLongClick(null, null, 0, 0);
        page.onPick(2, activity.getString(R.string.ct_menu_remove_item));
        assertEquals(0, hm.getHistory(ctx).size());
    }
}

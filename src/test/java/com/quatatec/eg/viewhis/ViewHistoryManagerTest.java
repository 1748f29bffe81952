/*
 * Covers the page history behind the browser's paged views: saving and restoring its pages, a
 * temporary page shown before any page is open, paging by tags, and the full-screen bars coming
 * back near a page's end. Each ViewHistoryManager has an activity bound to its view source before
 * it is used. The restore test reads each WebView's last loaded URL through its shadow. The pager
 * and slide tests drive layout and scrolling by running the main looper.
 */
package com.quatatec.eg.viewhis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.quatatec.browser.Host;
import com.quatatec.browser.activity.MainActivity;
import com.quatatec.browser.view.fullscreen.FullScreenPrefs;
import com.quatatec.webview.impl.SunView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ViewHistoryManagerTest {

    @Test
    public void saveAndRestoreKeepsPagesAndCurrentPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewHistoryManager history = new ViewHistoryManager();
        history.getViewSource().bindActivity(activity);
        history.openUrl("http://a.com/", false);
        history.openUrl("http://b.com/", false);
        // Each openUrl adds a page, the second at index 1, and that page's WebView has loaded the
        // given URL.
        assertEquals("http://b.com/", shadowOf((WebView) history.getView(1)).getLastLoadedUrl());
        // The state is plain bytes, which a second manager restores below.
        byte[] state = history.saveState();

        ViewHistoryManager restored = new ViewHistoryManager();
        restored.getViewSource().bindActivity(activity);
        // Restoring rebuilds both pages, loads their URLs again and makes the second page current.
        restored.restoreState(state);
        assertEquals(2, restored.getItemCount());
        assertEquals(1, restored.getCurrentIndex());
        assertEquals("http://a.com/", shadowOf((WebView) restored.getView(0)).getLastLoadedUrl());
        assertEquals("http://b.com/", shadowOf((WebView) restored.getView(1)).getLastLoadedUrl());
    }

    @Test
    public void emptyHistorySavesAndTakesATempPage() {
        ViewHistoryManager history = new ViewHistoryManager();
        history.getViewSource().bindActivity(Robolectric.buildActivity(Activity.class).setup().get());
        byte[] state = history.saveState();
        // Even an empty history yields saved bytes, not null.
        assertNotNull(state);
        // a preloaded page shown while no page is open yet
        history.createItem("http://a.com/");
        history.commitTempView(history.getTempView());
        // Committing the temp view leaves the count at 0, so it does not count as a history page.
        assertEquals(0, history.getItemCount());
        history.restoreState(state);
        // Restoring the empty state keeps the count at 0.
        assertEquals(0, history.getItemCount());
    }

    @Test
    public void pagerFindsPagesByTheirTags() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SunViewPager pager = new SunViewPager(activity);
        pager.setPageListener(new SunViewPager.PageListener());
        // Tags 0, 2 and 3 leave a gap at 1, so tags and positions differ.
        for (int tag : new int[] {0, 2, 3}) {
            pager.addPage(new View(activity), tag);
        }
        // selected before the first measure
        pager.selectPage(2, false);
        activity.setContentView(pager);
        shadowOf(Looper.getMainLooper()).idle();
        int width = pager.getWidth();
        // Selecting 2 leaves the scroll at twice the page width once the pager is laid out.
        assertEquals(2 * width, pager.getScrollX());
        // a slow release settles on the page in view
        pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll applies whatever the scroller has reached, and the page stays where it
        // was.
        pager.computeScroll();
        assertEquals(2 * width, pager.getScrollX());
    }

    @Test
    public void barsComeBackNearTheEndOfAZoomedPage() {
        Host.prepare();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The prefs singleton is reset, so fullscreen starts from this test's own setting.
        FullScreenPrefs.reset();
        FullScreenPrefs.getInstance(activity).setFullscreen(true);
        SlideFrameLayout layout = new SlideFrameLayout(activity);
        SunView page = new SunView(activity) {
            @Override
            public float getScale() {
                return 1.5f;
            }

            @Override
            public int getContentHeight() {
                return 1000;
            }
        };
        layout.addSunView(page);
        // the host's WebView keeps no size: the page's end is its scaled height, 1000 * 1.5.
        // The bars were hidden 30 px above it.
        page.scrollTo(0, 1470);
        layout.expand();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        FullScreenPrefs.getInstance(activity).setFullscreen(false);
        // A top padding equal to the activity's top bar height shows that room was made for the
        // bar again.
        assertEquals(activity.getTopBarHeight(), layout.getPaddingTop());
    }
}

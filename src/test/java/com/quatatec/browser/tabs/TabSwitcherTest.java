/*
 * Drives MainActivity under Robolectric through the tab switcher and the back key. Each test acts
 * on views or on the TabListAdapter the activity exposes, lets the main looper run, then checks
 * the tab count, the current tab or the latest toast. start prepares Host, builds the activity and
 * reads its tab list. idle advances queued main-looper work, so every action that posts work is
 * followed by idle before any assertion.
 */
package com.quatatec.browser.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.quatatec.browser.Host;
import com.quatatec.browser.R;
import com.quatatec.browser.activity.MainActivity;
import com.quatatec.browser.tabs.TabManager.LoadSource;
import com.sellevio.data.DownloadTaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TabSwitcherTest {

    private ActivityController<MainActivity> app;
    private MainActivity activity;
    /**
     * The activity's tab list, read again on every start; tests compare BrowserTab instances
     * through it by identity.
     */
    private TabListAdapter desk;

    private static void idle() {
        // Two seconds of simulated time let posted work and short animations finish before the
        // test looks at the result.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    private void start() {
        // Host.prepare runs before every build of the activity, including the second start in the
        // pause test.
        Host.prepare();
        app = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        activity = app.get();
        desk = activity.getDesk();
        idle();
    }

    /** Opens the switcher; gives its rows. */
    private ViewGroup switcher() {
        activity.findViewById(R.id.bottom_tabs).performClick();
        idle();
        // The rows are this layout's children; its parent is the view that receives the swipe
        // touches in swipedRowClosesItsTab.
        return (ViewGroup) activity.findViewById(R.id.linear_layout);
    }

    @Test
    public void newTabOpensTheHomePageAndAPickedRowBecomesCurrent() {
        start();
        BrowserTab first = desk.getCurrentTab();
        activity.getUrlInputView().getUrlBar().setText("example.com/first");
        activity.getUrlInputView().getUrlBar().onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
        switcher();
        // With the switcher open, the new-desk button adds a second tab, which becomes current and
        // shows the home page.
        activity.findViewById(R.id.toolbar_new_desk).performClick();
        idle();
        assertEquals(2, desk.getCount());
        assertTrue(desk.getCurrentTab().isHomePage());
        // The switcher is opened again to reach fresh rows; row 0 belongs to the first tab.
        switcher().getChildAt(0).findViewById(R.id.content_item).performClick();
        idle();
        assertSame(first, desk.getCurrentTab());
        assertEquals("http://example.com/first", activity.getUrlInputView().getUrlBar().getText().toString());
    }

    @Test
    public void closeButtonClosesItsTab() {
        start();
        BrowserTab first = desk.getCurrentTab();
        desk.openNewTab("http://example.com/b", LoadSource.FROM_TOOLBAR);
        idle();
        // Row 1 is the tab just opened, which is current; closing it must leave the first tab
        // current.
        switcher().getChildAt(1).findViewById(R.id.close).performClick();
        idle();
        assertEquals(1, desk.getCount());
        assertSame(first, desk.getCurrentTab());
    }

    @Test
    public void swipedRowClosesItsTab() {
        start();
        BrowserTab first = desk.getCurrentTab();
        desk.openNewTab("http://example.com/b", LoadSource.FROM_TOOLBAR);
        idle();
        ViewGroup rows = switcher();
        View row = rows.getChildAt(1);
        View list = (View) rows.getParent();
        // Touches aim at the row's vertical centre, in the list's coordinates.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Ten moves of 40 px carry the finger from x 10 to x 400, with event times rising by the
        // same numbers in milliseconds. The test expects the list to take this horizontal drag as
        // a swipe that closes the row.
        for (int x = 40; x <= 400; x += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 440, MotionEvent.ACTION_UP, 400, y, 0));
        idle();
        assertEquals(1, desk.getCount());
        assertSame(first, desk.getCurrentTab());
    }

    @Test
    public void windowLimitRefusesTheSeventeenthTab() {
        start();
        // i runs from 1 to 15, so with the tab from start the window holds sixteen tabs before the
        // button is pressed.
        for (int i = 1; i < 16; i++) {
            desk.insertTab("http://example.com/" + i, LoadSource.FROM_LONGPRESS, -1, -1);
        }
        switcher();
        activity.findViewById(R.id.toolbar_new_desk).performClick();
        idle();
        assertEquals(16, desk.getCount());
        // The refused seventeenth tab leaves the count at 16 and shows the limit toast instead.
        assertEquals(activity.getString(R.string.max_window_limit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabsSavedOnPauseComeBackOnTheNextStart() {
        // The tab saves run in step with the test, as they do on an idle device.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        start();
        desk.openNewTab("http://example.com/b", LoadSource.FROM_TOOLBAR);
        idle();
        // Pausing and stopping the activity triggers the saves; the second start must restore both
        // tabs, with the last opened one current.
        app.pause().stop();
        start();
        assertEquals(2, desk.getCount());
        assertEquals("http://example.com/b", desk.getCurrentTab().getUrl());
    }

    @Test
    public void backTwiceWithinThreeSecondsOnTheLastPageExits() throws Exception {
        // Exit lets go of the download manager's receiver; an earlier start's was dropped with its app.
        Field notifier = DownloadTaskManager.class.getDeclaredField("notifier");
        notifier.setAccessible(true);
        notifier.set(DownloadTaskManager.getInstance(), null);
        start();
        // With end_app_prompt false, the first back press shows the once-more toast this test
        // expects.
        activity.getSharedPreferences("main", 0).edit().putBoolean("end_app_prompt", false).commit();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.once_more_to_exit), ShadowToast.getTextOfLatestToast());
        Thread.sleep(3100); // the app reads the wall clock
        // More than three seconds after the first press, this press does not finish the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // This press comes right after the previous one, inside three seconds, so the activity
        // finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

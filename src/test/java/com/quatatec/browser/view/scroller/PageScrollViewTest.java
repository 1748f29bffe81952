/*
 * Checks how the floating page control reacts when its mode is switched off and on inside a
 * running MainActivity. The control helper writes a mode to BrowserSettings, asks the activity's
 * PageScrollView to update, and returns the view for inspection. One test turns the mode back on
 * before the looper runs and checks that the view is still shown. The other, in landscape, checks
 * that the view's margins survive being hidden and shown.
 */
package com.quatatec.browser.view.scroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import com.quatatec.browser.Host;
import com.quatatec.browser.activity.MainActivity;
import com.quatatec.browser.activity.setting.BrowserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PageScrollViewTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    /** Starts the app on a page and turns the floating page control on or off. */
    private PageScrollView control(MainActivity activity, PageControlMode mode) {
        // The setting is written first because updateVisibility is asked to act on it right after.
        BrowserSettings.getInstance().setPageModel(mode);
        activity.pageScrollView.updateVisibility();
        return activity.pageScrollView;
    }

    private MainActivity start() {
        Host.prepare();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        idle();
        activity.getUrlInputView().getUrlBar().setText("http://example.com/a");
        activity.getUrlInputView().getUrlBar().onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
        return activity;
    }

    @Test
    public void controlHiddenAndShownAgainAtOnceStaysOnScreen() {
        MainActivity activity = start();
        control(activity, PageControlMode.PAGE_FLOAT);
        // Off and on again with no looper run in between, so any work the hide posted runs only
        // after the control was shown again.
        control(activity, PageControlMode.PAGE_NONE);
        PageScrollView view = control(activity, PageControlMode.PAGE_FLOAT);
        idle();
        // The control must still be visible once that queued work has run.
        assertTrue(view.isShown());
    }

    @Test
    @Config(qualifiers = "land")
    public void controlShownAgainInLandscapeKeepsItsPlace() {
        MainActivity activity = start();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) control(activity, PageControlMode.PAGE_FLOAT).getLayoutParams();
        // The margins are copied out as numbers before hiding; the params object is read again
        // after the control is shown.
        int left = lp.leftMargin, bottom = lp.bottomMargin;
        control(activity, PageControlMode.PAGE_NONE);
        // The looper runs while the control is hidden, so any work the hide posted finishes before
        // it is shown again.
        idle();
        control(activity, PageControlMode.PAGE_FLOAT);
        assertEquals(left, lp.leftMargin);
        assertEquals(bottom, lp.bottomMargin);
    }
}

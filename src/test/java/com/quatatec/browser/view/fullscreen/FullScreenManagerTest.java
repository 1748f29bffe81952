/*
 * Checks FullScreenManager's bar animations over the main layout's top bar, content and bottom
 * bar. Entering fullscreen slides the bottom bar down by its height, and leaving slides it back to
 * 0. With a tab list whose current tab shows a page, bars shown through animateBars come back only
 * for a while before hiding again. Each step advances the main looper one second so animations
 * finish. destroy must leave nothing pending that fails later.
 */
package com.quatatec.browser.view.fullscreen;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.quatatec.browser.Host;
import com.quatatec.browser.R;
import com.quatatec.browser.activity.MainActivity;
import com.quatatec.browser.tabs.TabListAdapter;
import com.quatatec.browser.tabs.TabManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FullScreenManagerTest {

    @Test
    public void fullscreenSlidesTheBottomBarOutAndBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_main);
        ViewGroup bottomBar = (ViewGroup) activity.findViewById(R.id.bottom_bar_layout);
        // The tab list argument is null here, so this test covers only the bars' movement.
        FullScreenManager manager = new FullScreenManager(activity.getWindow(),
                (ViewGroup) activity.findViewById(R.id.top_bar_layout),
                (ViewGroup) activity.findViewById(R.id.contentlayout), bottomBar, null);

        manager.setFullscreen(true, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Translations are compared within half a pixel, since they are floats left by an
        // animation.
        assertEquals(manager.bottomBarHeight, bottomBar.getTranslationY(), 0.5f);

        manager.exitFullscreen();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0f, bottomBar.getTranslationY(), 0.5f);
    }

    /** A manager over the main layout's bars whose current tab shows a page. */
    private FullScreenManager onPage(ViewGroup[] bars) {
        // A MainActivity is set up and dropped before the TabListAdapter is built. The bars come
        // from a plain Activity that inflates the same layout.
        Host.prepare();
        Robolectric.buildActivity(MainActivity.class).setup();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_main);
        bars[0] = (ViewGroup) activity.findViewById(R.id.top_bar_layout);
        bars[1] = (ViewGroup) activity.findViewById(R.id.bottom_bar_layout);
        // The adapter holds one tab loading a page, the case in which shown bars hide again.
        TabListAdapter desk = new TabListAdapter(null);
        desk.insertTab("http://a.example/", TabManager.LoadSource.FROM_TOOLBAR, -1, -1);
        FullScreenManager manager = new FullScreenManager(activity.getWindow(), bars[0],
                (ViewGroup) activity.findViewById(R.id.contentlayout), bars[1], desk);
        manager.setFullscreen(true, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return manager;
    }

    @Test
    public void barsShownForAWhileHideAgain() {
        ViewGroup[] bars = new ViewGroup[2];
        FullScreenManager manager = onPage(bars);
        // After one second of looper time the bars are hidden again: the top bar raised by its
        // height and the bottom bar lowered by its height.
        manager.animateBars(true, 3, 100);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(-manager.topBarHeight, bars[0].getTranslationY(), 0.5f);
        assertEquals(manager.bottomBarHeight, bars[1].getTranslationY(), 0.5f);
        manager.destroy();
    }

    @Test
    public void destroyDropsAPendingHide() {
        FullScreenManager manager = onPage(new ViewGroup[2]);
        manager.animateBars(true, 3, 100);
        // Destroyed right after the show request; the looper run afterwards must finish without
        // error, which is all this test checks.
        manager.destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}

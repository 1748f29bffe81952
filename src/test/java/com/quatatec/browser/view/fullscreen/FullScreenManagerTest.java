package com.quatatec.browser.view.fullscreen;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.quatatec.browser.R;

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
        FullScreenManager manager = new FullScreenManager(activity.getWindow(),
                (ViewGroup) activity.findViewById(R.id.top_bar_layout),
                (ViewGroup) activity.findViewById(R.id.contentlayout), bottomBar, null);

        manager.setFullscreen(true, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(manager.bottomBarHeight, bottomBar.getTranslationY(), 0.5f);

        manager.exitFullscreen();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0f, bottomBar.getTranslationY(), 0.5f);
    }
}

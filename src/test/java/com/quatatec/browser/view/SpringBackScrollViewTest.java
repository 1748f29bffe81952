/*
 * Checks that SpringBackScrollView brings its content back to the top after a small pull. The
 * content is scrolled down 10 px and a finger lift is sent. After a second of looper time, the
 * content's scroll must be at 0.
 */
package com.quatatec.browser.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SpringBackScrollViewTest {

    @Test
    public void aShortPullSpringsAllTheWayBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpringBackScrollView scroll = new SpringBackScrollView(activity, null);
        View content = new View(activity);
        scroll.addView(content);
        // onFinishInflate is called by hand because this view is built in code, not inflated from
        // a layout.
        scroll.onFinishInflate();
        content.scrollTo(0, 10);
        scroll.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The return plays out over main-looper time, so the looper is advanced before checking.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, content.getScrollY());
    }
}

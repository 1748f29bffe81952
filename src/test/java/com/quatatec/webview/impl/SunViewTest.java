/*
 * Drives com.quatatec.webview.impl.SunView under Robolectric by calling the platform WebViewClient
 * it installed on itself, which the shadow exposes, and feeding messages to its private handler.
 * Results are read from a WebViewClientAdapter, the default EventBus, getSecurityLevel and
 * getContextMenuInfo. Client callbacks and bus events go into one list, so each asserted string
 * checks both content and order. The test object joins the process-wide default bus only around
 * each scenario and leaves it in a finally block, so a failure cannot leave it subscribed for
 * later tests.
 */
package com.quatatec.webview.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatatec.browser.data.SunViewEvent;
import com.quatatec.eg.webclient.ContextInfo;
import com.quatatec.eg.webclient.WebViewClientAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SunViewTest {
    /**
     * JUnit makes a new instance for each test, so this list and the view start fresh every time.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Built on the application context rather than an activity.
     */
    private final SunView view = new SunView(RuntimeEnvironment.getApplication());

    @Subscribe
    public void onItem(SunViewEvent item) {
        // Only events from this test's view with type 2 or lower are kept. The expected strings
        // below pair type 1 with a page start and type 2 with a finish.
        if (item.getSource() == view && item.getType() <= 2) {
            events.add(item.getType() + " " + item.getName());
        }
    }

    @Test
    public void loadPostsStartedAndFinishedToClientAndBus() {
        view.setWebViewClient(new WebViewClientAdapter() {
            @Override
            public void onPageStarted(com.quatatec.eg.client.SunView v, String url, Bitmap favicon) {
                events.add("client started " + url);
            }

            @Override
            public void onPageFinishedLoading(com.quatatec.eg.client.SunView v, String url) {
                events.add("client finished " + url);
            }
        });
        EventBus.getDefault().register(this);
        try {
            view.loadUrl("https://example.com/");
            // the platform's callbacks for that load
            WebViewClient platform = shadowOf(view).getWebViewClient();
            platform.onPageStarted(view, "https://example.com/", null);
            platform.onPageFinished(view, "https://example.com/");
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals("https://example.com/", shadowOf(view).getLastLoadedUrl());
        // For each of start and finish, the adapter is called before the bus event arrives.
        assertEquals("[client started https://example.com/, 1 https://example.com/, "
                + "client finished https://example.com/, 2 https://example.com/]", events.toString());
    }

    @Test
    public void securityLevelFollowsLoads() {
        view.loadUrl("https://example.com/");
        // After an https load the level is 2.
        assertEquals(2, view.getSecurityLevel());
        // a plain-http navigation from a secure page makes it mixed
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://example.com/a");
        assertEquals(3, view.getSecurityLevel());
        // the toolbar passes the tab's url, null before anything loaded
        view.setSecurityState(null, null);
        // A null url and state bring the level back to 0.
        assertEquals(0, view.getSecurityLevel());
        // volume-key paging stops the scroll first; no scroller helper exists on this SDK
        view.stopScroll();
    }

    @Test
    public void longPressBuildsContextInfo() throws Exception {
        // The handler is private, so it is read by reflection, and href results are handed to it
        // directly as messages.
        Field f = SunView.class.getDeclaredField("handler");
        f.setAccessible(true);
        Handler handler = (Handler) f.get(view);

        // An anchor hit test, together with a url and title in the bundle, gives a link entry that
        // is not an image.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://a.com/"));
        handler.handleMessage(hrefMessage(handler, "http://a.com/", "A link", null));
        ContextInfo info = (ContextInfo) view.getContextMenuInfo();
        assertEquals("http://a.com/", info.url);
        assertEquals("A link", info.title);
        assertTrue(info.isLink);
        assertFalse(info.isImage);

        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "http://a.com/i.png"));
        // The bundle here is all null, yet imageUrl equals the hit test's extra, so image data
        // comes from the hit test result.
        handler.handleMessage(hrefMessage(handler, null, null, null));
        info = (ContextInfo) view.getContextMenuInfo();
        assertTrue(info.isImage);
        assertTrue(info.hasImage);
        assertFalse(info.isLink);
        assertEquals("http://a.com/i.png", info.imageUrl);
    }

    @Test
    public void tapAfterTypingRepostsThePageThatFinished() {
        // A tap on an edit field happens while the page is loading, then a tap on an unknown
        // target follows the finish. Only one type-1 and one type-2 event may be recorded, in that
        // order. Higher types are dropped by onItem.
        EventBus.getDefault().register(this);
        try {
            WebViewClient platform = shadowOf(view).getWebViewClient();
            platform.onPageStarted(view, "https://example.com/", null);
            tap(WebView.HitTestResult.EDIT_TEXT_TYPE);
            platform.onPageFinished(view, "https://example.com/");
            tap(WebView.HitTestResult.UNKNOWN_TYPE);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals("[1 https://example.com/, 2 https://example.com/]", events.toString());
    }

    private void tap(int hitType) {
        // The hit test extra is null. Only the type matters to the tap.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(hitType, null));
        // A single ACTION_UP at (0,0) with zero times is enough for SunView to look at the hit
        // test.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static Message hrefMessage(Handler handler, String url, String title, String src) {
        // The message comes from the handler itself, so its target is set. Null arguments are
        // still stored as keys holding null.
        Message msg = handler.obtainMessage();
        Bundle data = new Bundle();
        data.putString("url", url);
        data.putString("title", title);
        data.putString("src", src);
        msg.setData(data);
        return msg;
    }
}

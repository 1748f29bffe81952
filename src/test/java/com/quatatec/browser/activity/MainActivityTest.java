package com.quatatec.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;

import com.quatatec.browser.Host;
import com.quatatec.browser.tabs.BrowserTab;
import com.quatatec.browser.tabs.TabListAdapter;
import com.quatatec.browser.tabs.TabManager.LoadSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start(Intent intent) {
        Host.prepare();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    @Test
    public void startsOnTheHomePageInOneTab() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        assertEquals(1, activity.getDesk().getCount());
        assertTrue(activity.getDesk().getCurrentTab().getCurrentView().isHome());
    }

    @Test
    public void typedUrlLoadsInTheCurrentTab() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        BrowserTab tab = activity.getDesk().getCurrentTab();
        activity.getUrlInputView().getUrlBar().setText("example.com/page");
        activity.getUrlInputView().getUrlBar().onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
        assertEquals(1, activity.getDesk().getCount());
        assertSame(tab, activity.getDesk().getCurrentTab());
        assertEquals("http://example.com/page", tab.getLoadingUrl());
    }

    @Test
    public void viewIntentOpensItsUrlInATab() {
        MainActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/a")));
        assertEquals("https://example.org/a", activity.getDesk().getCurrentTab().getLoadingUrl());
    }

    @Test
    public void backClosesATabThatALinkOpened() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        TabListAdapter desk = activity.getDesk();
        BrowserTab home = desk.getCurrentTab();
        activity.getBrowserController().loadUrl("https://example.org/b", LoadSource.FROM_LINK);
        idle();
        assertEquals(2, desk.getCount());
        assertNotSame(home, desk.getCurrentTab());
        activity.onBackPressed();
        idle();
        assertEquals(1, desk.getCount());
        assertSame(home, desk.getCurrentTab());
    }
}

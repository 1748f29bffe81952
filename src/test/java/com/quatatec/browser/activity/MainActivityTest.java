/*
 * Robolectric tests that drive MainActivity through its URL bar, back key, bottom bar, tab list,
 * popup menus and activity results, then check the tab desk, the current tab's URLs and what is on
 * screen. Each test builds its activity through start, which runs Host.prepare, builds the
 * activity and lets two seconds of main-looper time pass so posted work runs before any assertion.
 * The shadow WebView fires no page events of its own, so helpers such as load call the page's
 * WebViewClient callbacks directly, and settle draws frames while time passes so animated page
 * moves finish. Tests that change the BrowserSettings singleton set it back in finally blocks so
 * the change does not outlive the test.
 */
package com.quatatec.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatatec.browser.Host;
import com.quatatec.browser.R;
import com.quatatec.browser.activity.setting.BrowserSettings;
import com.quatatec.browser.db.HistoryManager;
import com.quatatec.browser.db.SuggestionItem;
import com.quatatec.browser.db.UrlUtils;
import com.quatatec.browser.tabs.BrowserTab;
import com.quatatec.browser.tabs.TabListAdapter;
import com.quatatec.browser.tabs.TabManager.LoadSource;
import com.quatatec.browser.view.menu.MenuAdapter;
import com.quatatec.browser.view.scroller.PageControlMode;
import com.quatatec.webview.impl.SunView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Host.prepare runs before the activity is built; setup then takes the activity through
     * create, start, resume and becoming visible, and idle lets the work posted during those steps
     * run.
     */
    private MainActivity start(Intent intent) {
        Host.prepare();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Advances the paused main looper's clock by two seconds and runs every task due in that span,
     * delayed ones included; anything scheduled later stays queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    @Test
    public void startsOnTheHomePageInOneTab() {
        // A plain launcher intent must give exactly one tab, showing the home page, with the URL
        // entry closed.
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        assertEquals(1, activity.getDesk().getCount());
        assertTrue(activity.getDesk().getCurrentTab().getCurrentView().isHome());
        assertFalse(activity.toolbar.getDelegate().isUrlInputShowing());
    }

    @Test
    public void typedUrlLoadsInTheCurrentTab() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        BrowserTab tab = activity.getDesk().getCurrentTab();
        activity.getUrlInputView().getUrlBar().setText("example.com/page");
        // Setting the text and then sending IME_ACTION_GO stands in for the keyboard's Go key; the
        // load only happens once idle lets it run.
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
        // A FROM_LINK load opens a second tab, and back on that tab closes it and makes the opener
        // current again.
        activity.getBrowserController().loadUrl("https://example.org/b", LoadSource.FROM_LINK);
        idle();
        assertEquals(2, desk.getCount());
        assertNotSame(home, desk.getCurrentTab());
        activity.onBackPressed();
        idle();
        assertEquals(1, desk.getCount());
        assertSame(home, desk.getCurrentTab());
    }

    /**
     * Same keyboard path as above: set the text, press Go, let the load run.
     */
    private static void type(MainActivity activity, String text) {
        activity.getUrlInputView().getUrlBar().setText(text);
        activity.getUrlInputView().getUrlBar().onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
    }

    /** The engine's part: the current page of the tab starts and finishes loading url. */
    private static SunView load(BrowserTab tab, String url) {
        // The cast needs a web page in front, so load is only called after type or another load
        // has replaced the home view; on the home view it would throw ClassCastException.
        SunView web = (SunView) tab.getCurrentView();
        // Start and finish are fired back to back with a null favicon, which is all a test page
        // needs to count as loaded.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        idle();
        return web;
    }

    /** Draws frames while time passes, so that the page strip's moves settle. */
    private static void settle(MainActivity activity) {
        View root = activity.getWindow().getDecorView();
        // The canvas matches the decor view's size; createBitmap rejects a zero width or height,
        // so this only works on a laid-out window.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Forty rounds of 50 ms give two seconds of clock time, and each round draws the whole
        // window so moves that advance while drawing can step forward.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            root.draw(canvas);
        }
    }

    /** The page the tab's strip has on screen. */
    private static View shownPage(BrowserTab tab) {
        // The tab's view is the page strip; its children sit side by side, and the child whose
        // left edge equals the strip's horizontal scroll is the one in view. With pages 480 wide
        // and a scroll of 480, the second child matches; mid-move no edge matches and null comes
        // back.
        ViewGroup pager = (ViewGroup) tab.getView();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return page;
            }
        }
        return null;
    }

    private static boolean onScreen(BrowserTab tab) {
        View page = shownPage(tab);
        // The page on screen must be the container that directly holds the current view's own
        // view.
        return page != null && page == tab.getCurrentView().getView().getParent();
    }

    @Test
    public void aTypedPageComesOnScreenAndBackGoesThroughThePages() {
        // p2 is typed but never given a page callback; back then steps p2 to p1 to home, and
        // settle is needed after each step so the strip finishes moving before onScreen compares
        // positions.
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        BrowserTab tab = activity.getDesk().getCurrentTab();
        type(activity, "example.com/p1");
        load(tab, "http://example.com/p1");
        type(activity, "example.com/p2");
        settle(activity);
        assertEquals("http://example.com/p2", tab.getUrl());
        assertTrue(onScreen(tab));
        activity.onBackPressed();
        settle(activity);
        assertEquals("http://example.com/p1", tab.getUrl());
        assertTrue(onScreen(tab));
        activity.onBackPressed();
        settle(activity);
        assertTrue(tab.getCurrentView().isHome());
        assertTrue(onScreen(tab));
    }

    @Test
    public void bottomBarBackAndForwardMoveThroughTheTabsPages() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        BrowserTab tab = activity.getDesk().getCurrentTab();
        View back = activity.findViewById(R.id.bottom_back);
        View forward = activity.findViewById(R.id.bottom_forward);
        type(activity, "example.com/a");
        load(tab, "http://example.com/a");
        type(activity, "example.com/b");
        load(tab, "http://example.com/b");
        // With pages a and b both loaded, only back is enabled; back then enables forward, and
        // forward from a returns to b and disables it again.
        settle(activity);
        assertTrue(back.isEnabled());
        assertFalse(forward.isEnabled());
        back.performClick();
        settle(activity);
        assertEquals("http://example.com/a", tab.getUrl());
        assertTrue(forward.isEnabled());
        forward.performClick();
        settle(activity);
        assertEquals("http://example.com/b", tab.getUrl());
        assertFalse(forward.isEnabled());
    }

    @Test
    public void aNewTabsHomePageShowsItsContent() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // A new window adds a tab that starts on the home page; a home view with children shows
        // that its content was built.
        activity.getBrowserController().openNewWindow();
        idle();
        assertEquals(2, activity.getDesk().getCount());
        View home = activity.getDesk().getCurrentTab().getCurrentView().getView();
        assertTrue(((ViewGroup) home).getChildCount() > 0);
    }

    @Test
    public void theAddressBarFollowsTheCurrentTab() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        BrowserTab first = activity.getDesk().getCurrentTab();
        type(activity, "example.com/first");
        load(first, "http://example.com/first");
        // The bar must show each tab's own address: the link tab's URL after its load, then the
        // first tab's URL again once back closes the link tab.
        activity.getBrowserController().loadUrl("https://example.org/b", LoadSource.FROM_LINK);
        idle();
        load(activity.getDesk().getCurrentTab(), "https://example.org/b");
        assertEquals("https://example.org/b", activity.getUrlInputView().getUrlBar().getText().toString());
        activity.onBackPressed();
        idle();
        assertSame(first, activity.getDesk().getCurrentTab());
        assertEquals("http://example.com/first", activity.getUrlInputView().getUrlBar().getText().toString());
    }

    @Test
    public void aLoadErrorEndsTheLoading() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        BrowserTab tab = activity.getDesk().getCurrentTab();
        type(activity, "example.com/down");
        SunView web = (SunView) tab.getCurrentView();
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://example.com/down", null);
        idle();
        // The error arrives after onPageStarted with no onPageFinished, so only the error path can
        // end the loading here.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "http://example.com/down");
        idle();
        // The tab's idle flag is set and the address bar's action button shows the reload label.
        assertTrue(tab.idle);
        assertEquals(activity.getString(R.string.url_action_reload),
                ((TextView) activity.findViewById(R.id.url_action)).getText().toString());
    }

    @Test
    public void aNewWindowOpensInANewTabThatGetsItsView() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        BrowserTab opener = activity.getDesk().getCurrentTab();
        type(activity, "example.com/opener");
        SunView web = load(opener, "http://example.com/opener");
        // A window request reaches WebChromeClient.onCreateWindow as a Message whose obj is a
        // WebViewTransport; the app puts the new WebView on the transport and the message carries
        // it back.
        Message msg = new Handler(Looper.getMainLooper()).obtainMessage();
        WebView.WebViewTransport transport = web.new WebViewTransport();
        msg.obj = transport;
        // The arguments ask for a normal window (not a dialog) from a user gesture; true means the
        // request was taken.
        assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, msg));
        idle();
        assertEquals(2, activity.getDesk().getCount());
        BrowserTab tab = activity.getDesk().getCurrentTab();
        assertNotSame(opener, tab);
        // The new tab's current view must be the very WebView handed back through the transport.
        assertSame(tab.getCurrentView(), transport.getWebView());
    }

    @Test
    public void incognitoPagesAreNotRecordedInHistory() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        BrowserTab tab = activity.getDesk().getCurrentTab();
        // Incognito covers only the first load, and the finally block turns it off even if type or
        // load throws.
        BrowserSettings.getInstance().setIncognitoMode(true);
        try {
            type(activity, "private.example.com/");
            load(tab, "http://private.example.com/");
        } finally {
            BrowserSettings.getInstance().setIncognitoMode(false);
        }
        type(activity, "public.example.com/");
        load(tab, "http://public.example.com/");
        HistoryManager history = HistoryManager.getInstance();
        SuggestionItem.SuggestionType typed = SuggestionItem.SuggestionType.URL_WHAT_YOU_TYPED;
        // Suggestions of the typed-URL kind, capped at 5, must hold nothing for the private host
        // and exactly one entry for the public host.
        assertTrue(history.querySuggestions(activity, "http://private", typed, 5).isEmpty());
        assertEquals(1, history.querySuggestions(activity, "http://public", typed, 5).size());
    }

    @Test
    public void longPressOnALinkShowsTheLinkMenuAndOpensItInTheBackground() throws Exception {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        BrowserTab tab = activity.getDesk().getCurrentTab();
        type(activity, "example.com/links");
        SunView web = load(tab, "http://example.com/links");
        // the engine's part of a long press on a link
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://a.com/"));
        // SunView's private handler is read by reflection, and handleMessage is called directly
        // rather than sent, so the link data in the bundle is handled at once on the test thread.
        Field field = SunView.class.getDeclaredField("handler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(web);
        Message msg = handler.obtainMessage();
        msg.getData().putString("url", "http://a.com/");
        msg.getData().putString("title", "A link");
        handler.handleMessage(msg);
        idle();

        // The link menu is the latest popup window; its content is a ListView of
        // MenuAdapter.MenuEntry items, and collecting their ids keeps the test free of row order.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            ids.add(((MenuAdapter.MenuEntry) menu.getAdapter().getItem(i)).getItemId());
        }
        assertTrue(ids.contains(R.id.curpage_copylink_context_menu_id));
        int open = ids.indexOf(R.id.open_in_new_desk_context_menu_id);
        // Clicks the open-in-new-desk row by position, with no row view passed in.
        menu.performItemClick(null, open, open);
        idle();
        // Opening in the background adds a tab at index 1 loading the link while the opener stays
        // current.
        assertEquals(2, activity.getDesk().getCount());
        assertSame(tab, activity.getDesk().getCurrentTab());
        assertEquals("http://a.com/", activity.getDesk().getTab(1).getLoadingUrl());
    }

    /**
     * Walks the view tree depth first and collects the text of every TextView that is shown; a
     * TextView is treated as a leaf, and the list passed in is filled and returned.
     */
    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView && view.isShown()) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    @Test
    public void aRestoredHomeTabIsListedAsTheHomePage() {
        // The tab saves run in step with the test, as they do on an idle device.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Host.prepare();
        // The first activity is built without an intent and saved on pause and stop; the second
        // activity, started below, restores from that save.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity first = controller.get();
        first.getBrowserController().loadUrl("https://example.org/b", LoadSource.FROM_LINK);
        idle();
        load(first.getDesk().getCurrentTab(), "https://example.org/b");
        // Pausing and stopping triggers the tab save; with the executor running tasks inline, it
        // completes before idle returns.
        controller.pause().stop();
        idle();

        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // Both the home tab and the link tab come back after the restart.
        assertEquals(2, activity.getDesk().getCount());
        // The tabs button opens the tab list, whose row texts are then gathered from the whole
        // window.
        activity.findViewById(R.id.bottom_tabs).performClick();
        idle();
        List<String> rows = texts(activity.getWindow().getDecorView(), new ArrayList<String>());
        // The restored home tab must be listed by the home label and never by the home URL;
        // rows.toString() is the failure message so every listed text shows up.
        assertTrue(rows.toString(), rows.contains(activity.getString(R.string.home)));
        assertFalse(rows.toString(), rows.contains(UrlUtils.getHomeUrl()));
    }

    @Test
    public void aSuggestionOpensTheAddressItWasVisitedAt() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        BrowserTab tab = activity.getDesk().getCurrentTab();
        type(activity, "https://secure.example.com/");
        load(tab, "https://secure.example.com/");
        // Going back to the home URL clears the page so the suggestion has something to replace.
        tab.navigateTo(UrlUtils.getHomeUrl());
        idle();
        // The bar gets focus before the text changes, as it would when typing, so the suggestion
        // popup can open for "secure".
        activity.getUrlInputView().getUrlBar().requestFocus();
        activity.getUrlInputView().getUrlBar().setText("secure");
        idle();
        ListView list = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        idle();
        // Typing "secure" must load the address exactly as visited, https included, not an http
        // guess.
        assertEquals("https://secure.example.com/", tab.getLoadingUrl());
    }

    /**
     * Depth-first search that returns the first ListView found, the view itself included, or null;
     * the loop condition checks instanceof before casting, so a non-group leaf falls through to
     * null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void pageScrollButtonsComeWithAWebPage() {
        // The floating page mode is set before the activity starts and reset to PAGE_NONE in
        // finally.
        BrowserSettings.getInstance().setPageModel(PageControlMode.PAGE_FLOAT);
        try {
            MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
            // On the home page the scroll buttons are not attached to any parent; after a web page
            // loads they are attached and shown.
            assertNull(activity.pageScrollView.getParent());
            type(activity, "example.com/long");
            load(activity.getDesk().getCurrentTab(), "http://example.com/long");
            assertNotNull(activity.pageScrollView.getParent());
            assertTrue(activity.pageScrollView.isShown());
        } finally {
            BrowserSettings.getInstance().setPageModel(PageControlMode.PAGE_NONE);
        }
    }

    @Test
    public void aScannedFileUrlIsNotOpened() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        String url = "file:///sdcard/Download/list.txt";
        // The scan result carries its text under "decodeString"; a file: URL is refused with a
        // url_error toast formatted with that URL.
        activity.onActivityResult(500, Activity.RESULT_OK, new Intent().putExtra("decodeString", url));
        assertEquals(activity.getString(R.string.url_error, url), ShadowToast.getTextOfLatestToast());
        // The refused URL must not become the current tab's loading URL.
        assertNotEquals(url, activity.getDesk().getCurrentTab().getLoadingUrl());
    }

    @Test
    public void aDeniedCameraAnswersTheFileChooserWithNoFiles() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // The holder starts as an empty array, not null, so a null read later can only have come
        // from the callback.
        final Uri[][] answer = {new Uri[0]};
        activity.getBrowserController().requestFileChooser(value -> answer[0] = value);
        // Only the camera permission is answered, and it is denied; the chooser callback must then
        // receive null.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(answer[0]);
    }

    @Test
    public void anRtspUrlGoesToTheVideoViewer() {
        // launchRtspUrl is static and takes any Activity, so a plain Activity serves; it must
        // return true for an rtsp address.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(MainActivityController.launchRtspUrl(activity, "rtsp://media.example.com/live.sdp"));
    }
}

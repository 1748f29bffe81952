/*
 * Runs MainActivity under Robolectric and checks what each entry of the bottom menu does. Helpers
 * start the app, type into the URL bar, fake a finished page load on the current WebView's
 * ShadowPageWebView, and open the menu to click one entry. After each helper step the main looper
 * is advanced. The tests then look at toasts, WebView settings, started intents, stored history
 * and bookmarks, and the exit dialog.
 */
package com.quatatec.browser.view.popmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ListView;

import com.quatatec.browser.Host;
import com.quatatec.browser.R;
import com.quatatec.browser.ShadowPageWebView;
import com.quatatec.browser.activity.BHActivity;
import com.quatatec.browser.activity.MainActivity;
import com.quatatec.browser.activity.setting.SettingActivity;
import com.quatatec.browser.bkhis.activity.AddQuickActivity;
import com.quatatec.browser.db.HistoryManager;
import com.quatatec.browser.db.model.PageRecord;
import com.sellevio.data.DownloadTaskManager;
import com.sellevio.ui.DownloadListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PopMenuTest {

    private MainActivity activity;

    /**
     * Runs the main looper two seconds ahead, so delayed work posted by clicks or loads has run
     * before anything is asserted.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    private void start() {
        Host.prepare();
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        idle();
    }

    /**
     * Sets the text and fires the Go editor action, so the text is submitted as if the keyboard's
     * Go key were pressed.
     */
    private void type(String text) {
        activity.getUrlInputView().getUrlBar().setText(text);
        activity.getUrlInputView().getUrlBar().onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
    }

    /** Starts the app on url, the engine loading it titled title. */
    private WebView start(String url, String title) {
        start();
        type(url);
        WebView page = (WebView) activity.getDesk().getCurrentWebView();
        // No real page loads under Robolectric, so the title is set on the shadow and both
        // callbacks are fired by hand, with onPageFinished last.
        ShadowPageWebView engine = Shadow.extract(page);
        engine.title = title;
        engine.getWebChromeClient().onReceivedTitle(page, title);
        engine.getWebViewClient().onPageFinished(page, url);
        idle();
        return page;
    }

    /**
     * Opens the bottom menu and runs the looper before clicking the entry, so the menu has been
     * shown when the entry is looked up.
     */
    private void menu(int item) {
        activity.findViewById(R.id.bottom_menu).performClick();
        idle();
        activity.findViewById(item).performClick();
        idle();
    }

    @Test
    public void incognitoKeepsTypedSearchesOutOfHistoryUntilTurnedOff() {
        start();
        // The first tap turns incognito on and the second turns it off; each toggle is checked by
        // its toast.
        menu(R.id.menu_no_history1);
        assertEquals(activity.getString(R.string.incognito_mode_open_toast), ShadowToast.getTextOfLatestToast());
        type("secret words");
        menu(R.id.menu_no_history1);
        assertEquals(activity.getString(R.string.incognito_mode_close_toast), ShadowToast.getTextOfLatestToast());
        type("plain words");
        // Only the search typed while incognito was on is missing from the stored search words.
        assertNull(HistoryManager.getInstance().findSearchWord(activity, "secret words"));
        assertNotNull(HistoryManager.getInstance().findSearchWord(activity, "plain words"));
    }

    @Test
    public void noPictureModeReachesTheOpenPage() {
        WebView page = start("http://example.com/a", "A");
        menu(R.id.menu_no_pic);
        // The setting is read from the page that was already open, so the toggle has to reach
        // existing WebViews.
        assertFalse(page.getSettings().getLoadsImagesAutomatically());
        menu(R.id.menu_no_pic);
        assertTrue(page.getSettings().getLoadsImagesAutomatically());
    }

    @Test
    public void shareSendsThePageTitleAndUrl() {
        start("http://example.com/a", "Page A");
        menu(R.id.menu_share);
        // The started intent is a wrapper; the send intent itself travels in its EXTRA_INTENT
        // extra.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Page A", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the start is checked, so more text may follow the URL.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://example.com/a"));
    }

    @Test
    public void refreshReloadsThePage() {
        WebView page = start("http://example.com/a", "A");
        menu(R.id.menu_refresh);
        // One tap gives exactly one reload on the open page.
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }

    @Test
    public void addBookmarkStoresTheCurrentPage() {
        start("http://example.com/a", "Page A");
        menu(R.id.menu_add_slide_bookmark);
        Intent add = shadowOf(activity).getNextStartedActivity();
        // The menu only starts AddQuickActivity; the test builds that screen from the same intent
        // and taps its right title-bar button to save.
        Robolectric.buildActivity(AddQuickActivity.class, add).setup().get().findViewById(R.id.titlebar_right).performClick();
        // The saved record is read back from the history store and must carry the title and URL
        // the page finished with.
        PageRecord saved = HistoryManager.getInstance().getChildren(activity, 1).get(0);
        assertEquals("Page A", saved.title);
        assertEquals("http://example.com/a", saved.url);
    }

    @Test
    public void bookmarksDownloadsAndSettingsOpenTheirScreens() {
        start();
        int[] items = {R.id.menu_bookmarklist, R.id.menu_dowload_manager1, R.id.menu_settings1};
        Class<?>[] screens = {BHActivity.class, DownloadListActivity.class, SettingActivity.class};
        // items and screens are matched by index, so both arrays must keep the same order.
        for (int i = 0; i < items.length; i++) {
            menu(items[i]);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void exitAsksAndItsHistoryTickClearsHistory() throws Exception {
        // Exit lets go of the download manager's receiver; an earlier start's was dropped with its app.
        Field notifier = DownloadTaskManager.class.getDeclaredField("notifier");
        notifier.setAccessible(true);
        notifier.set(DownloadTaskManager.getInstance(), null);
        start("http://example.com/a", "A");
        // One finished page load leaves exactly one history entry.
        assertEquals(1, HistoryManager.getInstance().getHistory(activity).size());
        menu(R.id.menu_exit1);
        // Exit does not finish at once; it first shows a dialog.
        assertFalse(activity.isFinishing());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView ticks = ask.getListView();
        assertEquals(activity.getString(R.string.clear_history_title), ticks.getAdapter().getItem(0));
        // Ticks the first entry, the history-clearing one, before confirming.
        ticks.performItemClick(ticks.getChildAt(0), 0, 0);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, HistoryManager.getInstance().getHistory(activity).size());
        // Confirming both clears the history and finishes the activity.
        assertTrue(activity.isFinishing());
    }
}

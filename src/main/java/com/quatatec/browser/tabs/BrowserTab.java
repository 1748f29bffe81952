/*
 * Models one browser tab whose pages live in a ViewHistoryManager that ensureHistory creates
 * lazily, either from savedState bytes or from the url the tab was opened with. Each view the
 * history holds is attached, so its page callbacks land here. Those callbacks update the loading
 * flags, pass the event to the history and post TabEvents on the EventBus. freeMemory turns a
 * background tab's history back into bytes and drops the views, and the next activate, getView or
 * navigateTo rebuilds them. The getters fall back to the stored url, title and favicon while no
 * view exists.
 */
package com.quatatec.browser.tabs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.caltanix.AppInjector;
import com.quatatec.browser.activity.MainActivity;
import com.quatatec.browser.activity.setting.BrowserSettings;
import com.quatatec.browser.data.TabEvent;
import com.quatatec.browser.data.DeskEvent;
import com.quatatec.browser.db.HistoryManager;
import com.quatatec.browser.db.UrlUtils;
import com.quatatec.browser.db.helper.table.LinkEntity;
import com.quatatec.browser.download.DownloadHandler;
import com.quatatec.browser.jsplugin.JsPluginManager;
import com.quatatec.browser.jsplugin.NightModePlugin;
import com.quatatec.eg.client.SunView;
import com.quatatec.eg.client.SunViewFactory;
import com.quatatec.eg.viewhis.HistoryItem;
import com.quatatec.eg.viewhis.ViewHistoryManager;
import com.quatatec.eg.webclient.WebViewClientAdapter;

import org.greenrobot.eventbus.EventBus;

/**
 * One tab: owns the ViewHistoryManager holding its pages and is the SunViewClient of their views.
 * The pages are created when first needed (a restored tab's from savedState). Posts
 * TabEvent 8 (start, hint url), 9 (finished), 10 (title), 11 (progress in start), 20 (url changed)
 * and 1000 (focus), each with the tab id in end.
 */
public class BrowserTab extends WebViewClientAdapter implements ViewHistoryManager.HistoryListener {

    SunViewFactory viewFactory;
    JsPluginManager jsPluginManager;
    Context context;
    BrowserSettings settings;

    /**
     * Flags read through DeskListener and the callbacks: a page start sets pageFinished and idle
     * false. A finished load sets both true. An error sets pageInterrupted and idle true.
     */
    public boolean pageFinished;
    public boolean pageInterrupted;
    public boolean idle = true;
    /** History state to restore when the pages are created. */
    public byte[] savedState;

    /**
     * Used to tell whether this tab is the current one and to report finished loads through
     * onTabChanged.
     */
    private final TabManager manager;
    private final int id;
    private final TabManager.LoadSource launchMode;
    /**
     * Both ids stay -1 until their setters are called.
     */
    private int parentId = -1;
    private int openerId = -1;
    private String appId;
    private String url;
    private String title;
    private Bitmap favicon;
    /**
     * Null before ensureHistory and again after freeMemory or destroy; nearly every method checks
     * for this.
     */
    private ViewHistoryManager history;
    /**
     * Set by navigation, finished loads and new titles, and reset only by clearDirty.
     */
    private boolean dirty;

    /**
     * One listener shared by all of the tab's views; a download is dropped when MainActivity has
     * no instance, since DownloadHandler needs an activity.
     */
    private final DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Activity activity = MainActivity.getInstance();
            if (activity != null) {
                new DownloadHandler().onDownloadStart(activity, url, userAgent, contentDisposition, mimetype, contentLength);
            }
        }
    };

    BrowserTab(TabManager manager, int id, TabManager.LoadSource source, String url, String title) {
        AppInjector.getInstance().getComponent().inject(this);
        this.manager = manager;
        this.id = id;
        this.launchMode = source;
        this.url = url;
        this.title = title;
        // A tab built with FROM_RESTORE starts clean, and a tab from any other source starts
        // dirty.
        this.dirty = source != TabManager.LoadSource.FROM_RESTORE;
    }

    public int getTabId() {
        return id;
    }

    /**
     * Returns the same value as getTabId.
     */
    public int getId() {
        return id;
    }

    public int getParentId() {
        return parentId;
    }

    void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getOpenerId() {
        return openerId;
    }

    public void setOpenerId(int openerId) {
        this.openerId = openerId;
    }

    public TabManager.LoadSource getLaunchMode() {
        return launchMode;
    }

    String getAppId() {
        return appId;
    }

    void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * A null url counts as home, so a tab with no url opens the native home page.
     */
    private static boolean isHomeUrl(String url) {
        return url == null || url.equals(UrlUtils.getHomeUrl());
    }

    /**
     * rank becomes the event type, and the tab id is always attached so listeners can tell tabs
     * apart.
     */
    private void post(int rank, String hint) {
        EventBus.getDefault().post(new TabEvent().setType(rank).setTabId(id).setHint(hint));
    }

    /**
     * Creates the pages on first use: from savedState, else from the url the tab was opened with.
     */
    private ViewHistoryManager ensureHistory() {
        if (history == null) {
            history = new ViewHistoryManager();
            history.setListener(this);
            if (savedState != null) {
                byte[] state = savedState;
                // Cleared before restoring, so the bytes are used only once; createSnapshot
                // afterwards reads from the live history.
                savedState = null;
                history.restoreState(state);
            }
            // When the saved bytes held no items, or there were none, the tab's url is opened as
            // the first page.
            if (history.getItemCount() == 0) {
                history.openUrl(url, isHomeUrl(url));
            }
        }
        return history;
    }

    /**
     * Makes this tab's views the SunViewClient's, download and context menu targets.
     */
    private void attachView(SunView view) {
        // Already attached views return here, so onAction can re-run this over every view without
        // registering the context menu twice.
        if (view == null || view.getSunViewClient() == this) {
            return;
        }
        view.setWebViewClient(this);
        view.setDownloadListener(downloadListener);
        MainActivity activity = MainActivity.getInstance();
        if (activity != null) {
            activity.registerForContextMenu(view.getView());
        }
    }

    @Override
    public void onAction(String action) {
        // Events that arrive before the pages exist, or after they were dropped, are ignored.
        if (history == null) {
            return;
        }
        for (int i = 0; i < history.getItemCount(); i++) {
            attachView(history.getView(i));
        }
        // The off-screen view is attached too, so its load callbacks reach this tab before it is
        // committed.
        attachView(history.getTempView());
        // On destroy the views are still attached, but dirty is not set and no url change is
        // posted.
        if ("destroy".equals(action)) {
            return;
        }
        dirty = true;
        if ("switchToTempItem".equals(action)) {
            // Only this action also reaches the desk, as DeskEvent 63 carrying the action name as
            // keyword.
            EventBus.getDefault().post(new DeskEvent(63).setKeyword(action));
        }
        // Every action other than destroy counts as a navigation and posts the url that is now
        // current.
        post(20, getUrl());
    }

    /**
     * Creates the pages if they don't exist yet and resumes the current one.
     */
    public void activate() {
        ensureHistory();
        setSuspended(false);
    }

    public void setSuspended(boolean suspended) {
        // Only the current page is paused or resumed; other pages in the history are left as they
        // are.
        SunView view = getCurrentView();
        if (view == null) {
            return;
        }
        if (suspended) {
            view.onPause();
        } else {
            view.onResume();
        }
    }

    /**
     * Checks the committed pages and the off-screen view, and returns false before the pages
     * exist.
     */
    boolean ownsView(SunView view) {
        if (history == null || view == null) {
            return false;
        }
        for (int i = 0; i < history.getItemCount(); i++) {
            if (history.getView(i) == view) {
                return true;
            }
        }
        return history.getTempView() == view;
    }

    public SunView getCurrentView() {
        return history != null ? history.getView(history.getCurrentIndex()) : null;
    }

    /**
     * The view loading a page off-screen before it replaces the current one, if any.
     */
    public SunView getPendingView() {
        return history != null ? history.getTempView() : null;
    }

    /**
     * The view the screen shows for this tab (the pager of its pages).
     */
    public View getView() {
        // Asking for the view creates the pages, so showing a freed tab rebuilds it from
        // savedState.
        return ensureHistory().getPager();
    }

    public boolean hasView() {
        return getCurrentView() != null;
    }

    /**
     * True while the native home page is shown, or will be once the pages are created.
     */
    public boolean isHomePage() {
        SunView view = getCurrentView();
        // Before the pages exist the stored url decides: a tab opened with null or the home url
        // reports true.
        return view != null ? view.isHome() : isHomeUrl(url);
    }

    public String getTitle() {
        SunView view = getCurrentView();
        String t = view != null ? view.getTitle() : null;
        // The view's title wins, and the stored title covers a missing view or a null title.
        return t != null ? t : title;
    }

    public String getUrl() {
        SunView view = getCurrentView();
        String u = view != null ? view.getUrl() : null;
        if (u == null) {
            u = url;
        }
        // Never null: the view's url, then the stored url, then an empty string.
        return u != null ? u : "";
    }

    public String getLoadingUrl() {
        SunView view = getPendingView();
        // While a link loads off-screen this is that page's url; otherwise it is the current url.
        return view != null && view.getUrl() != null ? view.getUrl() : getUrl();
    }

    public Bitmap getFavicon() {
        SunView view = getCurrentView();
        Bitmap icon = view != null ? view.getFavicon() : null;
        return icon != null ? icon : favicon;
    }

    public int getLoadProgress() {
        return history != null && history.getCurrentItem() != null ? history.getProgress() : 0;
    }

    public int getHistorySize() {
        return history != null ? history.getItemCount() : 0;
    }

    public boolean canGoBack() {
        return history != null && history.hasBackHistory();
    }

    public void goBack() {
        if (canGoBack()) {
            history.goBack();
        }
    }

    public boolean canGoForward() {
        return history != null && history.hasForwardHistory();
    }

    public void goForward() {
        if (canGoForward()) {
            history.goForward();
        }
    }

    /**
     * Goes steps pages back (negative) or forward.
     */
    public void navigateHistory(int steps) {
        // Example: with steps -3 and two back entries, the tab goes back twice and stops at -1.
        // The forward loop then does nothing.
        for (; steps < 0 && canGoBack(); steps++) {
            goBack();
        }
        for (; steps > 0 && canGoForward(); steps--) {
            goForward();
        }
    }

    /**
     * False while a page swipe is under way.
     */
    public boolean canLeave() {
        // A tab without pages has nothing to swipe, so it can always be left.
        return history == null || !history.getPager().isScrolling();
    }

    public void loadUrl(String url, int flags) {
        navigateTo(url);
    }

    /**
     * Opens url as a new page of this tab.
     */
    public void navigateTo(String url) {
        // Stored first so that, with no pages yet, ensureHistory opens this url when no saved
        // state is restored; getUrl and isHomePage also use it until a view exists.
        this.url = url;
        if (history == null) {
            ensureHistory();
        } else {
            history.openUrl(url, isHomeUrl(url));
        }
    }

    public void reload() {
        SunView view = getCurrentView();
        if (view != null) {
            view.reload();
        }
    }

    public void stopLoading() {
        if (history != null) {
            history.stopCurrent();
        }
    }

    /**
     * Reloads the page that is loading off-screen.
     */
    public void reloadPending() {
        SunView view = getPendingView();
        if (view != null) {
            view.reload();
        }
    }

    /**
     * Loads the current page again (also the error page's retry).
     */
    public void retryLoad() {
        // Does nothing until a current item exists, so a retry before any page loads is ignored.
        if (history != null && history.getCurrentItem() != null) {
            history.reloadCurrent();
        }
    }

    public void refreshCurrent() {
        SunView view = getCurrentView();
        if (view != null) {
            // Only lays the view out again; nothing is reloaded.
            view.getView().requestLayout();
        }
    }

    /**
     * Shows the page that is loading off-screen right away.
     */
    public void applyPreload() {
        SunView view = getPendingView();
        if (view != null) {
            // history is non-null here, because getPendingView returns null without it.
            history.commitTempView(view);
        }
    }

    public boolean isPinned() {
        return false;
    }

    /**
     * The read mode changed: the page is loaded again in it.
     */
    public void onTabStateChanged(int mode) {
        reload();
    }

    /**
     * Night mode in the page scripts follows the skin.
     */
    public void setDayMode(boolean dayMode) {
        if (history == null) {
            return;
        }
        for (int i = 0; i < history.getItemCount(); i++) {
            SunView view = history.getView(i);
            if (view != null) {
                // The plugin takes night mode, the inverse of dayMode; only committed pages are
                // changed, not the off-screen view.
                NightModePlugin.setNightMode(view, !dayMode);
            }
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    public void clearDirty() {
        dirty = false;
    }

    /**
     * @return the bytes of the page history (ViewHistoryManager.saveState)
     */
    public byte[] createSnapshot() {
        // Sources in order: the live history, then the bytes freeMemory kept, then a minimal
        // bundle built from the stored url and title.
        if (history != null && history.getCurrentItem() != null) {
            return history.saveState();
        }
        if (savedState != null) {
            return savedState;
        }
        // A tab never shown keeps just its url and title.
        Bundle state = new Bundle();
        // This bundle holds no pages, so the current index is -1; it is written to a Parcel and
        // marshalled into plain bytes.
        state.putInt("currentIdx", -1);
        state.putString("mCurrentUrl", url);
        state.putString("mCurrentTitle", title);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        // The parcel goes back to the pool, and only the marshalled byte array leaves this method.
        parcel.recycle();
        return bytes;
    }

    /**
     * Keeps the page history as bytes and releases the views of a tab in the background.
     */
    void freeMemory() {
        // The current tab keeps its views; only a background tab with pages is turned into bytes.
        if (history != null && manager.getCurrentTab() != this) {
            // The snapshot must be taken before destroy, while the history still holds its items.
            savedState = createSnapshot();
            history.destroy(false);
            history = null;
        }
    }

    void destroy() {
        if (history != null) {
            // Unlike freeMemory, no snapshot is taken here.
            history.destroy(false);
            history = null;
        }
    }

    // SunViewClient

    @Override
    public void onPageStarted(SunView view, String url, Bitmap favicon) {
        idle = false;
        pageFinished = false;
        pageInterrupted = false;
        // Browser settings are applied to the view at each page start, so a setting changed since
        // the last load takes effect.
        settings.applySunSettings(view);
        if (history != null) {
            history.onPageStarted(view, url);
        }
        post(8, url);
    }

    @Override
    public void onPageFinishedLoading(SunView view, String url) {
        idle = true;
        pageFinished = true;
        dirty = true;
        // Native pages get no script and no history entry; the instant-tab script is told whether
        // this tab is current.
        if (!view.isNativePage()) {
            view.loadUrl("javascript:" + jsPluginManager.getInstantTabScript(manager.getCurrentTab() == this));
            // Incognito mode skips only the history entry; the script still runs.
            if (!settings.isIncognitoMode()) {
                HistoryManager.getInstance().addWebEntry(context, url, view.getTitle(), view.getFavicon());
            }
        }
        // Posts 9 and then 20, and only after that tells the manager the tab changed.
        post(9, url);
        post(20, url);
        manager.onTabChanged(this);
    }

    @Override
    public void onProgressChanged(SunView view, int newProgress) {
        if (history != null) {
            history.onProgressChanged(view, newProgress);
        }
        // Type 11 carries the progress value instead of a hint.
        EventBus.getDefault().post(new TabEvent().setType(11).setTabId(id).setProgress(newProgress));
    }

    @Override
    public void onReceivedTitle(SunView view, String title) {
        // Stored so getTitle has it while no view exists, and it marks the tab for saving.
        this.title = title;
        dirty = true;
        post(10, title);
    }

    @Override
    public void onReceivedIcon(SunView view, String url, Bitmap icon) {
        favicon = icon;
        // The link is saved with the tab's last stored title, which may belong to the previous
        // page if no new title has arrived yet.
        LinkEntity.getInstance().saveLink(context, title, url, null, icon);
        HistoryManager.getInstance().cacheIcon(context, url, icon);
        post(20, getUrl());
    }

    @Override
    public void onReceivedError(SunView view, int errorCode, String description, String failingUrl) {
        // An error ends the load: idle becomes true and event 9 is posted as for a finished page,
        // but pageFinished stays as the start left it.
        pageInterrupted = true;
        idle = true;
        if (history != null) {
            history.onReceiveError(view, failingUrl);
        }
        post(9, failingUrl);
    }

    @Override
    public void onUpdateVisitedHistory(SunView view, String url) {
        post(20, url);
    }

    @Override
    public void onReceivedFocus(SunView view) {
        EventBus.getDefault().post(new TabEvent().setType(1000).setTabId(id).setActive(true));
    }

    /**
     * Special schemes go to other apps; a link the user opened becomes a new page that loads
     * off-screen; the error page's "reload" loads the current page again.
     */
    @Override
    public boolean shouldOverrideUrl(SunView view, String url) {
        MainActivity activity = MainActivity.getInstance();
        // Links for other apps are tried first, even before the pages exist.
        if (activity != null && new IntentControl(activity).handleUrl(view, url)) {
            return true;
        }
        if (history == null) {
            // Returning false lets the view load the url itself.
            return false;
        }
        // The literal url "reload" is caught here and never loaded.
        if ("reload".equals(url)) {
            retryLoad();
            return true;
        }
        // A null item hands the url back to the view to load in place. Otherwise the new page's
        // view is attached before load so its callbacks come here.
        HistoryItem item = history.createItem(url);
        if (item == null) {
            return false;
        }
        attachView(item.getView());
        item.load();
        return true;
    }

    /**
     * A page asks for a new window: it opens in a new tab, as a link does, and gets that tab's view.
     */
    @Override
    public boolean onRequestCreateWindow(SunView view, boolean isDialog, boolean isUserGesture,
                                         SunView.CreateWindowCallback callback) {
        MainActivity activity = MainActivity.getInstance();
        // The window becomes a new tab on about:blank; with no activity or controller, or if the
        // load fails, the page's request is refused.
        if (activity == null || activity.getBrowserController() == null
                || !activity.getBrowserController().loadUrl("about:blank", TabManager.LoadSource.FROM_LINK)) {
            return false;
        }
        // The view handed to the page is the current view of whichever tab is current after
        // loadUrl returned true.
        callback.onSunViewReady(manager.getCurrentTab().getCurrentView());
        return true;
    }

    @Override
    public void onShowCustomView(SunView view, View customView, WebChromeClient.CustomViewCallback callback) {
        MainActivity activity = MainActivity.getInstance();
        if (activity != null && activity.getBrowserController() != null) {
            activity.getBrowserController().showCustomView(view, customView, callback);
        }
    }

    @Override
    public void onHideCustomView(SunView view) {
        MainActivity activity = MainActivity.getInstance();
        if (activity != null && activity.getBrowserController() != null) {
            activity.getBrowserController().hideCustomView();
        }
    }

    @Override
    public boolean onShowFileChooser(SunView view, ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        MainActivity activity = MainActivity.getInstance();
        if (activity == null || activity.getBrowserController() == null) {
            return false;
        }
        // Returning true tells the view that filePathCallback has been taken and will be answered
        // through the controller.
        activity.getBrowserController().requestFileChooser(filePathCallback);
        return true;
    }

    @Override
    public void onCloseWindow(SunView view) {
        // Only a TabListAdapter manager removes the tab; with any other manager a close request
        // from the page is ignored.
        if (manager instanceof TabListAdapter) {
            ((TabListAdapter) manager).removeTab(this, true);
        }
    }
}

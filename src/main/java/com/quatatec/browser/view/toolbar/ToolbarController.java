/*
 * Keeps the location bar and the bottom toolbar's back and forward buttons in step with the tab
 * being shown, driven by EventBus events delivered on the main thread. attach registers with the
 * bus, so no events arrive before it runs. setDesk supplies the TabManager that every tab lookup
 * reads, and release unregisters and drops that manager, after which getCurrentTab returns null.
 * Restoring or refocusing the current tab arms a timeout on the handler. If no load-finished event
 * cancels that timeout first, it stops loading and reports a timeout error to the web view's
 * client. Progress, the loading indicator, the icon and the URL text are all written to the
 * UrlInputView found in the toolbar view.
 */
package com.quatatec.browser.view.toolbar;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebViewClient;

import com.quatatec.browser.R;
import com.quatatec.browser.activity.MainActivity;
import com.quatatec.browser.activity.setting.BrowserSettings;
import com.quatatec.browser.data.SearchEngineChangedEvent;
import com.quatatec.browser.data.TabEvent;
import com.quatatec.browser.data.DeskEvent;
import com.quatatec.browser.data.ReadModeEvent;
import com.quatatec.browser.data.SideModeEvent;
import com.quatatec.browser.db.HistoryManager;
import com.quatatec.browser.tabs.BrowserTab;
import com.quatatec.browser.tabs.TabManager;
import com.quatatec.browser.view.bottombar.BrowserBottomToolbar;
import com.quatatec.browser.view.fullscreen.FullScreenManager;
import com.quatatec.eg.client.SunView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the click and long-click listener interfaces, but both handlers do nothing and the
 * long-click handler never consumes the event.
 */
public class ToolbarController implements View.OnClickListener, View.OnLongClickListener {
    private FullScreenManager fullScreenManager;
    private final View toolbarView;
    UrlInputView urlInput;
    private TabManager tabManager;
    private boolean readMode;

    private Handler handler = new Handler();
    /**
     * Read only by updateStopReload: before attach, the loading indicator is shown whenever
     * loading is reported, even with no tab.
     */
    private boolean attached = false;//标志是否已经attach
    /**
     * A value of -1 means no tab is pinned, so getCurrentTab falls back to the manager's current
     * tab; desk type 3 events and hiding side mode reset it to -1.
     */
    private int currentTabId = -1;
    /**
     * Time a page may load before errorTask shows the net error page.
     */
    private static final int LOAD_TIMEOUT = 30000;

    /**
     * Requires the location_bar view to be a UrlInputView, because the cast fails otherwise; the
     * input view is given this controller straight away.
     */
    ToolbarController(View toolbarView) {
        this.toolbarView = toolbarView;
        this.urlInput = (UrlInputView) toolbarView.findViewById(R.id.location_bar);
        urlInput.setToolbar(this);
    }

    /**
     * The value passed in from a ReadModeEvent is forwarded unchanged to the current tab; nothing
     * happens without a tab.
     */
    private void updateTab(int tabId) {
        BrowserTab tab = getCurrentTab();
        if (tab == null)
            return;
        tab.onTabStateChanged(tabId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvtDesk(DeskEvent result) {
        switch (result.getType()) {
            case 63: {
                refreshState();
                // The temporary item is switched to only when the keyword is exactly
                // "switchToTempItem"; a null keyword is skipped.
                if (result.getKeyword() != null && result.getKeyword().equals("switchToTempItem")) {
                    urlInput.switchToTempItem();
                }
                break;
            }
            case 12: {
                syncToolbar();
                break;
            }
            case 3: {
                // Unpins the tab so the URL bar resyncs to the manager's current tab; the case
                // then falls into default, which only breaks.
                currentTabId = -1;
                syncUrlBar();
            }
            default: {
                break;
            }
        }
    }

    /**
     * Posted by onTabRestored after LOAD_TIMEOUT and cancelled by onTabLoadFinished, so it runs
     * only when a load has not finished in time.
     */
    private Runnable errorTask = new Runnable() {
        @Override
        public void run() {
            BrowserTab tab = getCurrentTab();
            if (tab == null)
                return;
            // 超时后显示错误页面
            String description = "", title = "";
            // Without an input view, the description and title stay empty strings.
            if (urlInput != null) {
                description = urlInput.getContext().getString(R.string.net_error_description);
                title = urlInput.getContext().getString(R.string.net_error_title);
            }
            // When the tab is idle or has 15 or more history entries, the error is reported only
            // if the tab's title already equals the net-error title. Otherwise the pending view is
            // stopped in preference to the current view, and nothing happens if neither exists.
            if (tab.idle || tab.getHistorySize() >= 15) {
                if (tab.getTitle() != null && tab.getTitle().equals(title)) {
                    tab.stopLoading();
                    tab.getCurrentView().getSunViewClient().onReceivedError(tab.getCurrentView(), WebViewClient.ERROR_TIMEOUT, description, tab.getUrl());
                }
            } else {
                if (tab.getPendingView() != null) {
                    tab.getPendingView().stopLoading();
                    tab.getPendingView().getSunViewClient().onReceivedError(tab.getPendingView(), WebViewClient.ERROR_TIMEOUT, description, tab.getUrl());
                } else if (tab.getCurrentView() != null) {
                    tab.getCurrentView().stopLoading();
                    tab.getCurrentView().getSunViewClient().onReceivedError(tab.getCurrentView(), WebViewClient.ERROR_TIMEOUT, description, tab.getUrl());
                }
            }
        }
    };

    /**
     * Dispatches tab events by type. Type 8, which toggleLoading also posts, arms the timeout
     * through reloadTab, and type 9 cancels it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvtWebViewLifeCur(TabEvent result) {
        switch (result.getType()) {
            case 20: {
                onTabUrlChanged(result.getTabId());
                break;
            }
            case 1000: {
                onTabFocusChanged(result.getTabId(), result.isActive());
                break;
            }
            case 8: {
                // Both the root view and the toolbar are forced visible before the reload is
                // reflected, so progress shows even if the bars were hidden.
                if (toolbarView.getRootView().getVisibility() != View.VISIBLE) {
                    toolbarView.getRootView().setVisibility(View.VISIBLE);
                }
                if (toolbarView.getVisibility() != View.VISIBLE) {
                    toolbarView.setVisibility(View.VISIBLE);
                }

                reloadTab(result.getTabId());
                break;
            }
            case 9: {
                onTabLoadFinished(result.getTabId());
                break;
            }
            case 10: {
                onTabClosed(result.getTabId());
                String key = result.getHint();
                if (key != null) {
                    String errorTitle = urlInput == null ? "" : urlInput.getContext().getString(R.string.net_error_title);
                    if (key.equals(errorTitle)) {
                    }
                }
                // The event's hint is used as the URL text for that tab, subject to the checks in
                // setUrlText.
                setUrlText(result.getTabId(), result.getHint());
                break;
            }
            case 11: {
                setProgress(result.getTabId(), result.getProgress());
                break;
            }
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvtSideMode(SideModeEvent result) {
        // Hiding side mode unpins the tab and resyncs the URL bar to the manager's current tab.
        if (!result.isVisible()) {
            currentTabId = -1;
            syncUrlBar();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvtSearchEngineChanged(SearchEngineChangedEvent result) {
        onSearchEngineChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvtReadMode(ReadModeEvent result) {
        updateTab(result.getReadMode());
    }

    private void onTabLoadFinished(int tabId) {
        // The timeout is cancelled for any finished tab, not only the current one, because the
        // handler holds a single errorTask.
        handler.removeCallbacks(errorTask);

        BrowserTab tab = getCurrentTab();
        if (tab != null && tabId == tab.getTabId()) {
            resetProgress(tabId, false, true);
            // The bar is topped up to 100 only when a load is mid-way: 40 becomes 100, while 0 and
            // 100 are left as they are.
            if (urlInput.getLoadProgress() != 0 && urlInput.getLoadProgress() != 100) {
                setProgress(tabId, 100);
            }

            updateNavigation(true);
            if (tab.getCurrentView() != null) {
                tab.getCurrentView().setSecurityState(null, tab.getUrl());
            }

            tab.setSuspended(false);
        }
        onStateChanged();
    }

    /**
     * Replays a URL change for the current tab so the bar, icon and navigation buttons are
     * refreshed.
     */
    private void refreshState() {
        BrowserTab tab = getCurrentTab();
        if (tab != null)
            onTabUrlChanged(tab.getTabId());
        onStateChanged();
    }

    private void syncUrlBar() {
        BrowserTab tab = getCurrentTab();
        if (tab == null)
            return;
        // The baseline is the history size, or 100 when idle. The bar shows the larger of that and
        // the tab's own progress: history 3 with progress 60 gives (3, 60), and an idle tab gives
        // (100, 100).
        int loadingProgress = tab.getHistorySize();
        if (tab.idle)
            loadingProgress = 100;
        if (urlInput != null) {
            int progress = tab.getLoadProgress();
            if (progress < loadingProgress)
                progress = loadingProgress;
            urlInput.setProgressState(loadingProgress, progress, tab.isPinned());
        }
        updateNavigation(tab.idle);
        onStateChanged();
    }

    private void setProgress(int tabId, int progress) {
        BrowserTab tab = getCurrentTab();
        if (tab == null || tabId != tab.getTabId())
            return;
        // Going straight from 0 to 100 is refused, so a finished event never fills an empty bar.
        if (urlInput.getLoadProgress() == 0 && progress == 100)
            return;
        urlInput.setLoadProgress(progress);
    }

    private void updateStopReload(boolean idle) {
        BrowserTab tab = getCurrentTab();
        // true hides the loading indicator; false shows it when a tab exists or before attach.
        if (!idle && (tab != null || !attached)) {
            setLoadingVisible(true);
        } else {
            setLoadingVisible(false);
        }
    }

    private void reloadTab(int tabId) {
        BrowserTab tab = getCurrentTab();
        if (tab == null)
            return;
        String url = tab.getUrl();
        if (tab.getCurrentView() != null)
            tab.getCurrentView().setSecurityState(null, url);
        onTabRestored(tabId);
    }

    /**
     * Only the active case does anything: it sets progress to the history size, which is never
     * below 0.
     */
    private void resetProgress(int tabId, boolean active, boolean loaded) {
        BrowserTab tab = getCurrentTab();
        if (tab != null && tabId == tab.getTabId()) {
            if (active)
                setProgress(tabId, Math.max(tab.getHistorySize(), 0));
        }
    }

    private void onTabRestored(int id) {
        BrowserTab tab = getCurrentTab();

        if (tab != null && id == tab.getTabId()) {
            // The bar restarts at 5 unless the tab is the home page with no view yet.
            if (!tab.isHomePage() || tab.hasView()) {
                getUrlInputView().resetLoading();
                getUrlInputView().setLoadProgress(5);
            }
            resetNavigation();
            onStateChanged();
            urlInput.refreshView();
            // Removing the previous callback first leaves at most one pending timeout, and each
            // restore restarts the full window.
            handler.removeCallbacks(errorTask);
            handler.postDelayed(errorTask, LOAD_TIMEOUT);
        }
    }

    private void setUrlText(int tabId, String url) {
        BrowserTab tab = getCurrentTab();
        // The text is replaced only for the current tab, when the URL differs from both the tab's
        // URL and the shown text, and while the user is not editing.
        if (tab != null && tabId == tab.getTabId() && !tab.getUrl().equals(url) && !urlInput.editText.getText().toString().equals(url) && !urlInput.editText.isFocused()) {
            int rightButton = urlInput.getContext().getResources().getDimensionPixelOffset(R.dimen.url_bar_icon_width);
            int leftButton = urlInput.getContext().getResources().getDimensionPixelOffset(R.dimen.new_location_bar_icon_width);
            // The room for text is the bar width minus both icon widths. For example, 800 px minus
            // 96 and 120 leaves 584 px, and a longer URL is cut at the end; with no room the full
            // URL is set.
            int textWidth = urlInput.getMeasuredWidth() - rightButton - leftButton;
            if (urlInput != null && textWidth > 0 && url != null) {
                CharSequence ellipsized = TextUtils.ellipsize(url, urlInput.editText.getPaint(), textWidth, TextUtils.TruncateAt.END);
                urlInput.editText.setText(ellipsized, null);
            } else
                urlInput.editText.setText(url, null);
        }
    }

    void onSettingsChanged() {
    }

    private void onSearchEngineChanged() {//搜索引擎变化回调
    }

    public void onStateChanged() {// 状态变化时回调
    }

    private void onTabUrlChanged(final int tabId) {
        BrowserTab tab = getCurrentTab();
        //update the current url
        if (tab != null && tabId == tab.getTabId()) {
            urlInput.showTabUrl(tabId);
            onTabIconChanged(tabId);
            updateNavigation(tab.idle);
        }
        // For an event about another tab, that tab is looked up so the loading check below uses
        // its own state.
        if (tab != null && tabId != tab.getTabId() && tabManager != null)
            tab = tabManager.getTabById(tabId);
        // Loading is treated as done only when the tab has a view and a favicon and its URL
        // matches the loading URL, ignoring case.
        if (tab != null && tab.getCurrentView() != null && tab.getFavicon() != null
                && tab.getUrl().equalsIgnoreCase(tab.getLoadingUrl())) {
            onLoadingChanged(tabId, false);
        }
    }

    private void onTabFocusChanged(int tabId, boolean inLoad) {
        // A focus change that starts loading on the current tab restores it, which arms the
        // timeout, and shows the loading indicator.
        if (inLoad) {
            BrowserTab tab = getCurrentTab();
            if (tab == null)
                return;
            if (tabId == tab.getTabId()) {
                onTabRestored(tabId);
                if (tab != null)
                    tab.getTabId();
                setLoadingVisible(true);
            }
        }
        onLoadingChanged(tabId, inLoad);
    }

    private void onLoadingChanged(int tabId, boolean focused) {

    }

    private void setCanGoForward(boolean value) {
        // Assumes the host activity is a MainActivity; when it has no bottom toolbar yet, the call
        // is skipped.
        BrowserBottomToolbar bar = ((MainActivity) getActivity()).bottomToolbar;
        if (bar != null)
            bar.setCanGoForward(value);
    }

    private void setCanGoBack(boolean value) {
        BrowserBottomToolbar bar = ((MainActivity) getActivity()).bottomToolbar;
        if (bar != null)
            bar.setCanGoBack(value);
    }

    private void onTabIconChanged(int tabId) {
        BrowserTab tab = getCurrentTab();
        if (tab != null && tab.getTabId() == tabId)
            urlInput.setIcon(tab.getFavicon());
    }

    private void onTabClosed(int tabId) {
    }

    protected void setLoadingVisible(boolean loading) {
        urlInput.setLoading(loading);
    }

    protected Activity getActivity() {
        // The toolbar view's context must be a MainActivity, or this cast throws.
        return (MainActivity) getRootView().getContext();
    }

    /**
     * Prefers the pinned tab id and falls back to the manager's current tab when the id is -1 or
     * no longer resolves; returns null without a manager.
     */
    BrowserTab getCurrentTab() {
        BrowserTab tab = null;
        if (currentTabId != -1 && tabManager != null)
            tab = tabManager.getTabById(currentTabId);
        if (tab == null && tabManager != null) {
            tab = tabManager.getTabById(tabManager.getCurrentTabId());
        }
        return tab;
    }

    SunView getCurrentWebView() {
        BrowserTab tab = getCurrentTab();
        if (tab == null)
            return null;
        return tab.getCurrentView();
    }

    /**
     * Navigates the current tab, and does nothing when no tab is available.
     */
    public void onUrlSubmitted(String url) {
        BrowserTab tab = getCurrentTab();
        if (tab != null)
            tab.navigateTo(url);
    }

    public UrlInputView getUrlInputView() {
        return urlInput;
    }

    View getRootView() {
        return toolbarView;
    }

    public void setSearchBarVisible(boolean hasFocus) {
    }

    public boolean isEditing() {
        return false;
    }

    public void hideSuggestions() {
        urlInput.hideSuggestions();
    }

    public boolean isUrlInputShowing() {
        // The input counts as showing exactly when its edit text has focus.
        return urlInput.editText.isFocused();
    }

    public void hideUrlInput() {
        urlInput.stopEditing();
    }

    public void onStartupFinished() {
        syncToolbar();
    }

    void refreshTabs() {
        if (tabManager != null)
            syncToolbar();
    }

    /**
     * After this, getCurrentTab returns null, so any late calls become no-ops.
     */
    public void release() {
        this.tabManager = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Registration with the bus happens last, so the input view is attached before any event
     * reaches this controller.
     */
    public void attach() {
        this.attached = true;
        urlInput.onAttached();
        EventBus.getDefault().register(this);
    }

    private void syncToolbar() {
        syncUrlBar();
    }

    public void onResume() {
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    public View getMenuView() {
        return null;
    }

    /**
     * The flag is stored even without a fullscreen manager; only enabling animates the bars, and
     * disabling leaves them as they are.
     */
    protected void setReadMode(boolean enable) {
        this.readMode = enable;
        if (fullScreenManager == null)
            return;
        if (enable)
            fullScreenManager.animateBars(true, 1, 0);
    }

    private void resetNavigation() {
        updateNavigation(false);
    }

    private void updateNavigation(boolean loading) {
        BrowserTab tab = getCurrentTab();
        // With no tab, both back and forward are disabled.
        setCanGoBack(tab != null && tab.canGoBack());
        setCanGoForward(tab != null && tab.canGoForward());
        updateStopReload(loading);
    }

    public void setFullscreenManager(FullScreenManager value) {
        this.fullScreenManager = value;
    }

    /**
     * Syncs at once so the bar reflects the new manager's current tab.
     */
    public void setDesk(TabManager value) {
        this.tabManager = value;
        syncToolbar();
    }


    //刷新按钮处理
    void toggleLoading() {
        BrowserTab tab = getCurrentTab();
        if (tab == null)
            return;
        // A home-page tab is marked interrupted and stopped. An idle tab is reloaded. A tab that
        // is loading is stopped, and the loading indicator is hidden.
        if (tab.isHomePage()) {
            tab.pageInterrupted = true;
            tab.stopLoading();
        } else if (tab.idle) {
            tab.reload();
            tab.pageFinished = true;
            tab.idle = false;
            // Posts a type 8 event that comes back to onEvtWebViewLifeCur, which arms the timeout
            // for the reload; the hint is the view's URL, or empty when there is no view.
            EventBus.getDefault().post(new TabEvent().setType(8).setTabId(getCurrentTab().getTabId()).setHint(getCurrentTab().getCurrentView() != null ? getCurrentTab().getCurrentView().getUrl() : ""));
        } else {
            tab.stopLoading();
            updateNavigation(true);
        }
    }

    void saveHistory(String title) {
        HistoryManager mHistoryManager = HistoryManager.getInstance();
        // Nothing is recorded in incognito mode or when the input view or history manager is
        // missing.
        if (urlInput == null || mHistoryManager == null || BrowserSettings.getInstance().isIncognitoMode())
            return;
        mHistoryManager.addHistory(urlInput.getContext(), title);
    }

    void clearHistory() {
        HistoryManager mHistoryManager = HistoryManager.getInstance();
        if (urlInput == null || mHistoryManager == null)
            return;
        // Delegates to the history manager's clearSuggestions for the input view's context.
        mHistoryManager.clearSuggestions(urlInput.getContext());
    }

    public boolean isReadMode() {
        return readMode;
    }
}

package com.quatatec.browser.tabs;

import android.text.TextUtils;
import android.view.View;

import com.quatatec.browser.activity.MainActivity;
import com.quatatec.eg.client.SunView;

/**
 * MainActivity's desk: opens urls in tabs and gives the views of the current tab to the screen.
 */
public class TabListAdapter extends TabManager {

    private MainActivity activity;

    public TabListAdapter(MainActivity activity) {
        this.activity = activity;
        // The calculator is given this desk, so it is built once the desk exists.
        this.positionCalculator = new TabPositionCalculator(this);
    }

    public MainActivity getActivity() {
        return activity;
    }

    /**
     * Opens url in a new tab after the current one and makes it current.
     */
    public BrowserTab openUrl(String url, LoadSource source) {
        BrowserTab current = getCurrentTab();
        // The new tab goes right after the current one. With no current tab the index is -1 + 1 =
        // 0 and the parent id is -1.
        return insertTab(url, source, getCurrentIndex() + 1, current != null ? current.getTabId() : -1);
    }

    public BrowserTab openNewTab(String url, LoadSource source) {
        // Index -1 lets createTab append or the position calculator place the tab; -1 as parent
        // means none.
        return insertTab(url, source, -1, -1);
    }

    /**
     * Reuses the tab opened last for the same app unless forceNew, else opens a new tab.
     */
    public BrowserTab openAppUrl(String url, String appId, boolean forceNew) {
        if (!forceNew && appId != null) {
            // Searches from the end, so the tab for that app furthest along in the list wins.
            for (int i = getCount() - 1; i >= 0; i--) {
                BrowserTab tab = getTab(i);
                if (TextUtils.equals(appId, tab.getAppId())) {
                    setCurrentTab(tab, true);
                    tab.loadUrl(url, 0);
                    return tab;
                }
            }
        }
        BrowserTab tab = insertTab(url, LoadSource.FROM_EXTERNAL_APP, -1, -1);
        // The app id is stored on the new tab, so a later openAppUrl for the same app finds it.
        tab.setAppId(appId);
        return tab;
    }

    public SunView getCurrentWebView() {
        BrowserTab tab = getCurrentTab();
        return tab != null ? tab.getCurrentView() : null;
    }

    public SunView getCurrentSunView() {
        return getCurrentWebView();
    }

    /**
     * The view the screen shows for the current tab.
     */
    public View getTopView() {
        BrowserTab tab = getCurrentTab();
        return tab != null ? tab.getView() : null;
    }

    /**
     * @param toParent select the tab it was opened from
     */
    public void removeTab(BrowserTab tab, boolean toParent) {
        int index = indexOfTab(tab);
        if (index < 0) {
            return;
        }
        // A parent id of -1, or a parent no longer open, leaves the choice of current tab to
        // removeTab(int).
        int parent = toParent ? indexOfTabId(tab.getParentId()) : -1;
        removeTab(index);
        if (parent >= 0) {
            setCurrentTab(findTabById(tab.getParentId()), true);
        }
    }

    /**
     * Leaving the app: the tabs stay saved for the next start.
     */
    public void onExit() {
        if (store != null) {
            store.saveAllTabs();
        }
    }

    public void destroy() {
        for (BrowserTab tab : tabs) {
            tab.destroy();
        }
        tabs.clear();
        // -1 means no current tab.
        currentIndex = -1;
        activity = null;
    }
}

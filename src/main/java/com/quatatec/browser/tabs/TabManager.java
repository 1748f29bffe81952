package com.quatatec.browser.tabs;

import com.quatatec.browser.data.DeskEvent;
import com.quatatec.eg.client.SunView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The ordered tab list and the current tab. Posts DeskEvent 2 (tab added), 3 (tab removed),
 * 12 (list changed) and 63 (current tab switched).
 */
public abstract class TabManager implements TabModel {

    public enum LoadSource {
        FROM_LINK, FROM_LONGPRESS, FROM_EXTERNAL_APP, FROM_NATIVE_APP, FROM_RESTORE, FROM_TOOLBAR
    }

    protected final List<BrowserTab> tabs = new ArrayList<>();
    /**
     * -1 means no current tab; otherwise an index into tabs.
     */
    protected int currentIndex = -1;
    protected int nextTabId = 0;
    TabPositionCalculator positionCalculator;
    DeskPersistentStore store;

    @Override
    public int getCount() {
        return tabs.size();
    }

    public BrowserTab getTab(int index) {
        // An out-of-range index, including -1, gives null instead of throwing.
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public BrowserTab getCurrentTab() {
        return getTab(currentIndex);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getCurrentTabId() {
        BrowserTab tab = getCurrentTab();
        return tab != null ? tab.getTabId() : -1;
    }

    public BrowserTab findTabById(int id) {
        return getTab(indexOfTabId(id));
    }

    @Override
    public BrowserTab getTabById(int id) {
        return findTabById(id);
    }

    public int indexOfTabId(int id) {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).getTabId() == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int indexOfTab(int id) {
        return indexOfTabId(id);
    }

    public int indexOfTab(BrowserTab tab) {
        return tabs.indexOf(tab);
    }

    public BrowserTab findTab(SunView view) {
        for (BrowserTab tab : tabs) {
            if (tab.ownsView(view)) {
                return tab;
            }
        }
        return null;
    }

    public void setNextTabId(int id) {
        // Only ever raises the counter, so ids already handed out are not reused.
        nextTabId = Math.max(nextTabId, id);
    }

    public void setStore(DeskPersistentStore store) {
        this.store = store;
    }

    @Override
    public void setCurrentTab(BrowserTab tab, boolean notify) {
        setCurrentIndex(indexOfTab(tab));
    }

    /**
     * Suspends the old current tab and activates the new one.
     */
    public void setCurrentIndex(int index) {
        BrowserTab tab = getTab(index);
        if (tab == null) {
            return;
        }
        BrowserTab old = getCurrentTab();
        currentIndex = index;
        // Reselecting the current tab does not suspend it, but it is still activated and 63 is
        // still posted.
        if (old != null && old != tab) {
            old.setSuspended(true);
        }
        tab.activate();
        EventBus.getDefault().post(new DeskEvent(63));
    }

    public void closeTab(int index) {
        removeTab(index);
    }

    /**
     * The tab after the removed current one becomes current, or the last tab when it was last.
     */
    @Override
    public void removeTab(int index) {
        BrowserTab tab = getTab(index);
        if (tab == null) {
            return;
        }
        boolean wasCurrent = index == currentIndex;
        tabs.remove(index);
        // Keeps currentIndex on the same tab when an earlier tab goes. E.g. current 3, remove 1:
        // current becomes 2.
        if (index < currentIndex) {
            currentIndex--;
        }
        if (store != null) {
            store.removeTab(tab);
        }
        tab.destroy();
        EventBus.getDefault().post(new DeskEvent(3));
        if (wasCurrent) {
            // Cleared first, so setCurrentIndex finds no old tab to suspend; the removed tab is
            // already destroyed.
            currentIndex = -1;
            if (tabs.isEmpty()) {
                EventBus.getDefault().post(new DeskEvent(63));
            } else {
                // E.g. with 5 tabs, removing current 4 makes index 3 current. Removing current 2
                // makes the tab that moved into index 2 current.
                setCurrentIndex(Math.min(index, tabs.size() - 1));
            }
        }
        // Posted last, after 3 and any 63.
        EventBus.getDefault().post(new DeskEvent(12));
    }

    /**
     * Adds a tab with the given id; pos -1 appends. Link and long-press tabs are placed next to
     * the current tab by the position calculator. The tab is not made current.
     */
    public BrowserTab createTab(int id, LoadSource source, int pos, String url, String title) {
        BrowserTab tab = new BrowserTab(this, id, source, url, title);
        int position = positionCalculator.computeTabPosition(source, pos, tab);
        // Any position out of range appends.
        if (position < 0 || position > tabs.size()) {
            position = tabs.size();
        }
        tabs.add(position, tab);
        // Inserting at or before the current index moves the current tab up one place. E.g.
        // current 2, insert at 1: current becomes 3. With no current tab (-1) it stays -1.
        if (currentIndex >= position) {
            currentIndex++;
        }
        // Keeps new ids ahead of restored ones: creating id 7 makes the next id at least 8.
        if (id >= nextTabId) {
            nextTabId = id + 1;
        }
        // Restored tabs already come from the store, so they are not queued for saving again.
        if (source != LoadSource.FROM_RESTORE) {
            onTabChanged(tab);
        }
        // Both events are posted after the list and currentIndex are updated.
        EventBus.getDefault().post(new DeskEvent(2));
        EventBus.getDefault().post(new DeskEvent(12));
        return tab;
    }

    /**
     * Opens url in a new tab opened from the tab parentId; long-press tabs stay in the
     * background, all others become current.
     */
    public BrowserTab insertTab(String url, LoadSource source, int index, int parentId) {
        BrowserTab tab = createTab(nextTabId, source, index, url, null);
        // The tab opened from is recorded as both parent and opener; -1 means none.
        tab.setParentId(parentId);
        tab.setOpenerId(parentId);
        // Long-press tabs open in the background.
        if (source != LoadSource.FROM_LONGPRESS) {
            setCurrentTab(tab, true);
        }
        return tab;
    }

    /**
     * Queues a changed tab for saving.
     */
    void onTabChanged(BrowserTab tab) {
        if (store != null) {
            store.saveTabAsync(tab);
        }
    }
}

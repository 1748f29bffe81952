/*
 * Drives a TabListAdapter directly to check where new tabs go, which tab is current, how closing
 * moves it and how tab ids are assigned. insertTab places a tab by its LoadSource and a parent tab
 * id, with -1 meaning none. setCurrentTab, closeTab, removeTab and openUrl change the current tab.
 * Before each test a MainActivity is set up so that pages made for a current tab find their views.
 */
package com.quatatec.browser.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.quatatec.browser.Host;
import com.quatatec.browser.activity.MainActivity;
import com.quatatec.browser.tabs.TabManager.LoadSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabManagerTest {

    /**
     * JUnit creates a new test instance for each method, so every test starts with an empty
     * adapter.
     */
    private final TabListAdapter desk = new TabListAdapter(null);

    @Before
    public void start() {
        // A tab that becomes current makes its pages with the views that the started screen binds.
        Host.prepare();
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Lists the tabs by index, for comparison with an expected order.
     */
    private List<BrowserTab> order() {
        List<BrowserTab> list = new ArrayList<>();
        for (int i = 0; i < desk.getCount(); i++) {
            list.add(desk.getTab(i));
        }
        return list;
    }

    @Test
    public void newTabsArePlacedByTheirSourceAndOnlyForegroundOnesBecomeCurrent() {
        BrowserTab a = desk.insertTab("http://a/", LoadSource.FROM_TOOLBAR, -1, -1);
        BrowserTab b = desk.insertTab("http://b/", LoadSource.FROM_TOOLBAR, -1, -1);
        // Toolbar tabs are appended, and the newest one becomes current.
        assertSame(b, desk.getCurrentTab());
        desk.setCurrentTab(a, true);

        // Long-press tabs stay in the background, each after the previous one opened from a.
        BrowserTab l1 = desk.insertTab("http://l1/", LoadSource.FROM_LONGPRESS, -1, a.getTabId());
        BrowserTab l2 = desk.insertTab("http://l2/", LoadSource.FROM_LONGPRESS, -1, a.getTabId());
        // The order a, l1, l2, b shows that l2 goes after l1 rather than directly after a.
        assertEquals(Arrays.asList(a, l1, l2, b), order());
        assertSame(a, desk.getCurrentTab());

        // A link tab opens right after the current one and becomes current.
        BrowserTab link = desk.insertTab("http://c/", LoadSource.FROM_LINK, -1, a.getTabId());
        // The link tab goes to index 1, ahead of the long-press tabs, and records a as its parent.
        assertEquals(Arrays.asList(a, link, l1, l2, b), order());
        assertSame(link, desk.getCurrentTab());
        assertEquals(a.getTabId(), link.getParentId());
    }

    @Test
    public void closingTabsKeepsOrMovesTheCurrentTab() {
        BrowserTab a = desk.insertTab("http://a/", LoadSource.FROM_TOOLBAR, -1, -1);
        BrowserTab b = desk.insertTab("http://b/", LoadSource.FROM_TOOLBAR, -1, -1);
        BrowserTab c = desk.insertTab("http://c/", LoadSource.FROM_TOOLBAR, -1, -1);
        desk.setCurrentTab(b, true);

        // Closing a tab before the current one keeps the current tab.
        desk.closeTab(desk.indexOfTab(a));
        assertSame(b, desk.getCurrentTab());
        // Closing index 0 moves b from 1 to 0, and the current index moves with it.
        assertEquals(0, desk.getCurrentIndex());

        // Closing the current tab makes the next one current, the last one when it was last.
        desk.removeTab(desk.indexOfTab(b.getTabId()));
        assertSame(c, desk.getCurrentTab());
        BrowserTab d = desk.insertTab("http://d/", LoadSource.FROM_TOOLBAR, -1, -1);
        // d is last and current, so closing it falls back to c, the new last tab, and d can no
        // longer be found.
        desk.closeTab(desk.getCurrentIndex());
        assertSame(c, desk.getCurrentTab());
        assertEquals(-1, desk.indexOfTab(d));
    }

    @Test
    public void backFromALinkTabReturnsToTheTabItWasOpenedFrom() {
        BrowserTab a = desk.insertTab("http://a/", LoadSource.FROM_TOOLBAR, -1, -1);
        desk.insertTab("http://b/", LoadSource.FROM_TOOLBAR, -1, -1);
        desk.setCurrentTab(a, true);
        BrowserTab link = desk.openUrl("http://c/", LoadSource.FROM_LINK);
        // With the order a, link, b, closing link with true makes its parent a current rather than
        // b, the tab that follows it.
        desk.removeTab(link, true);
        assertSame(a, desk.getCurrentTab());
    }

    @Test
    public void restoredTabsKeepTheirIdsAndNewTabsGetHigherOnes() {
        // The restored tab keeps id 7. setNextTabId(8) makes the next insert take 8, so new ids do
        // not collide with restored ones.
        desk.createTab(7, LoadSource.FROM_RESTORE, -1, "http://r/", "r");
        desk.setNextTabId(8);
        BrowserTab next = desk.insertTab("http://n/", LoadSource.FROM_TOOLBAR, -1, -1);
        assertEquals(8, next.getTabId());
        // indexOfTabId looks the tab up by id and finds the restored tab at position 0.
        assertEquals(0, desk.indexOfTabId(7));
    }
}

package com.quatatec.browser.tabs;

/**
 * The tab list as the tab switcher sees it; tabs are found by id and removed by index.
 */
public interface TabModel {

    int getCount();

    BrowserTab getTabById(int id);

    void setCurrentTab(BrowserTab tab, boolean notify);

    /**
     * Index of the tab with this id, -1 if none.
     */
    int indexOfTab(int id);

    /**
     * Takes an index, not a tab id; map an id with indexOfTab first.
     */
    void removeTab(int index);
}

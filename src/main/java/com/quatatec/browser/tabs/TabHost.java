package com.quatatec.browser.tabs;

/**
 * Gives DeskPersistentStore the tab list it saves and restores.
 */
public interface TabHost {
    /**
     * The list whose tabs are written out and read back.
     */
    TabManager getTabManager();
}

package com.quatatec.browser.listener;

import com.skin.core.SkinManager;
import com.quatatec.browser.tabs.BrowserTab;
import com.quatatec.browser.tabs.TabListAdapter;

/**
 * Passes skin changes and the page load events from the page scripts on to the desk's tabs.
 */
public class DeskListener {

    private TabListAdapter desk;

    public DeskListener(TabListAdapter desk) {
        this.desk = desk;
    }

    public void release() {
        // After release every method returns without doing anything.
        desk = null;
    }

    public void applySkin(boolean dayMode) {
        if (desk == null) {
            return;
        }
        for (int i = 0; i < desk.getCount(); i++) {
            BrowserTab tab = desk.getTab(i);
            // hasView does not create a tab's pages, but getView would, so tabs that were never
            // shown are skipped.
            if (tab.hasView()) {
                SkinManager.getInstance().applySkin(tab.getView());
            }
        }
    }

    /**
     * The current page's document is parsed.
     */
    public void onDomContentLoaded() {
        // The flag goes to the tab that is current now, not necessarily the one whose page sent
        // the event.
        BrowserTab tab = desk != null ? desk.getCurrentTab() : null;
        if (tab != null) {
            tab.pageFinished = true;
        }
    }

    /**
     * The current page and all it loads are in.
     */
    public void onWindowLoaded() {
        BrowserTab tab = desk != null ? desk.getCurrentTab() : null;
        if (tab != null) {
            tab.idle = true;
        }
    }
}

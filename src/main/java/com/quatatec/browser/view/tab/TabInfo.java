package com.quatatec.browser.view.tab;

import android.graphics.Bitmap;

/**
 * Holds pertinent information about a tab.
 */
public class TabInfo {
    /** The title of the tab. */
    public String title;
    /** The url of the tab. */
    public String url;
    /** The favicon of the page displayed in the tab. */
    public Bitmap icon;
	/**
	 * Matched against BrowserTab.getTabId(), not the list position.
	 */
	public int id;
}

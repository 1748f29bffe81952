package com.quatatec.browser.search;

import android.content.Context;

import com.quatatec.browser.activity.setting.BrowserSettings;

/**
 * The search engine chosen in the settings.
 */
public class SearchEngines {
    public static SearchEngine getDefault(Context context) {
        // A new engine is built on each call, so a changed setting applies from the next call on.
        return new SearchEngine(BrowserSettings.getInstance().getSearchEngine());
    }
}

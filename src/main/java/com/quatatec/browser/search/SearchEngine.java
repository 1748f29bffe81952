package com.quatatec.browser.search;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;

/**
 * A search engine given by a URL template in which "%s" stands for the query.
 */
public class SearchEngine {
    private String template;

    public SearchEngine(String template) {
        this.template = template;
    }

    public String getSearchUrl(String query) {
        // Every "%s" is replaced by the percent-encoded query, for example "a b" becomes "a%20b".
        // A template without "%s" is returned unchanged.
        return template.replace("%s", Uri.encode(query));
    }

    /**
     * Sends the search page to this browser as a VIEW intent; appData's "create_new_tab" asks for
     * a new tab.
     */
    public void startSearch(Context context, String query, Bundle appData, String extraData) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getSearchUrl(query)));
        // The package is set so the intent goes only to this app.
        intent.setPackage(context.getPackageName());
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        if (appData != null) {
            intent.putExtra(SearchManager.APP_DATA, appData);
            // getBoolean returns false when appData has no such key.
            intent.putExtra(Browser.EXTRA_CREATE_NEW_TAB, appData.getBoolean(Browser.EXTRA_CREATE_NEW_TAB));
        }
        if (extraData != null) {
            intent.putExtra(SearchManager.EXTRA_DATA_KEY, extraData);
        }
        if (!(context instanceof Activity)) {
            // Android requires NEW_TASK to start an activity from a context that is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

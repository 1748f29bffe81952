package com.quatatec.browser.tabs;

import android.content.Intent;
import android.provider.Browser;

/**
 * Routes a VIEW intent to the Delegate with the way its url is to be opened.
 */
public class IntentHandler {

    /**
     * How processUrlViewIntent is to place the url among the tabs.
     */
    public enum OpenType {
        REUSE_APP_ID_MATCHING_ELSE_NEW_DESK, CLOBBER_CURRENT_DESK, OPEN_NEW_DESK
    }

    public interface Delegate {
        void processUrlViewIntent(String url, OpenType type, String packageName, Intent intent);

        void processWebSearchIntent(String query, String packageName);

        boolean isExternalViewIntent(String packageName, Intent intent);
    }

    private final Delegate delegate;

    public IntentHandler(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * create_new_tab opens a new tab; a url from another app reuses that app's tab; our own
     * urls load in the current tab.
     *
     * @return whether the intent carried a url to open
     */
    public boolean onNewIntent(Intent intent) {
        // Only VIEW intents with a data url are handled. Anything else returns false and reaches
        // no delegate.
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getDataString() == null) {
            return false;
        }
        // The id the sending app put in the intent; may be null.
        String packageName = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID);
        OpenType type;
        // The create_new_tab extra is checked first, so it wins over the sender check.
        if (intent.getBooleanExtra("create_new_tab", false)) {
            type = OpenType.OPEN_NEW_DESK;
        } else if (delegate.isExternalViewIntent(packageName, intent)) {
            type = OpenType.REUSE_APP_ID_MATCHING_ELSE_NEW_DESK;
        } else {
            type = OpenType.CLOBBER_CURRENT_DESK;
        }
        delegate.processUrlViewIntent(intent.getDataString(), type, packageName, intent);
        return true;
    }
}

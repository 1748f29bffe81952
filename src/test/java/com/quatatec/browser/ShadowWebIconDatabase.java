package com.quatatec.browser;

import android.content.ContentResolver;
import android.webkit.WebIconDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in: Robolectric has no WebView provider, so WebIconDatabase.getInstance() throws there.
 * This one keeps no icons (the pages' icons reach the app through the tab's onReceivedIcon).
 */
@Implements(WebIconDatabase.class)
public class ShadowWebIconDatabase {
    /**
     * Every method does nothing, so an icon request never calls its listener back.
     */
    private static final WebIconDatabase NONE = new WebIconDatabase() {
        public void open(String path) { }
        public void close() { }
        public void removeAllIcons() { }
        public void requestIconForPageUrl(String url, IconListener listener) { }
        public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) { }
        public void retainIconForPageUrl(String url) { }
        public void releaseIconForPageUrl(String url) { }
    };

    /**
     * Returns the same instance to every caller in every test.
     */
    @Implementation
    protected static WebIconDatabase getInstance() {
        return NONE;
    }
}

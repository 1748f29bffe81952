package com.quatatec.browser;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

/**
 * Host stand-in: Robolectric's WebView takes a javascript: load as the page's new URL; an engine runs it
 * in the page and leaves the page's URL and title alone, and so does this one.
 */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {

    @Implementation
    @Override
    protected void loadUrl(String url) {
        if (url == null || !url.startsWith("javascript:")) {
            super.loadUrl(url);
        }
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (url == null || !url.startsWith("javascript:")) {
            super.loadUrl(url, additionalHttpHeaders);
        }
    }
}

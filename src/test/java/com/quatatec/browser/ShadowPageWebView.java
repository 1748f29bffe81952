package com.quatatec.browser;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Host stand-in: Robolectric's WebView takes a javascript: load as the page's new URL; an engine runs it
 * in the page and leaves the page's URL and title alone, and so does this one. Like an engine, it gives
 * the page's title (set by the test that plays the load) and notes the finds and page turns asked of it.
 */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {

    /**
     * Public so a test can set it. Null means the base class's title.
     */
    public String title;
    /**
     * Holds entries in call order: "find <text>", "next", "previous", "down" and "up".
     */
    public final List<String> calls = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // Only javascript: URLs are dropped, so they change neither the URL nor the load. Null
        // still reaches the base.
        if (url == null || !url.startsWith("javascript:")) {
            super.loadUrl(url);
        }
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // Applies the same rule to loads with headers.
        if (url == null || !url.startsWith("javascript:")) {
            super.loadUrl(url, additionalHttpHeaders);
        }
    }

    @Implementation
    @Override
    protected String getTitle() {
        return title != null ? title : super.getTitle();
    }

    @Implementation
    protected void findAllAsync(String find) {
        calls.add("find " + find);
    }

    @Implementation
    protected void findNext(boolean forward) {
        calls.add(forward ? "next" : "previous");
    }

    @Implementation
    protected boolean pageDown(boolean bottom) {
        // List.add always returns true, so a page move always reports that it moved.
        return calls.add("down");
    }

    @Implementation
    protected boolean pageUp(boolean top) {
        return calls.add("up");
    }
}

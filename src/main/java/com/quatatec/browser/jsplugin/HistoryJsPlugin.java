/*
 * Exposes browser history navigation to page script: each attached view gets its own
 * HistoryNavInterface, registered under a name and paired with a script, both read from WebBridge.
 * Script calls look up the tab that owns the calling view. They then post the back, forward or
 * jump to the main thread, where it is skipped if the view has been destroyed by then.
 */
package com.quatatec.browser.jsplugin;

import android.webkit.JavascriptInterface;

import com.ormholy.web.WebBridge;
import com.quatatec.browser.activity.MainActivity;
import com.quatatec.browser.tabs.BrowserTab;
import com.quatatec.browser.tabs.TabManager;
import com.quatatec.eg.client.SunView;

public class HistoryJsPlugin extends JsPlugin {

    public HistoryJsPlugin() {
        // If WebBridge's native code is not linked, the error is swallowed and the JsPlugin
        // defaults stay: interface name "base" and an empty script.
        try {
            interfaceName = WebBridge.getHistoryName();
            script = WebBridge.loadHistorySrc();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attach(SunView webView) {
        webView.addJavascriptInterface(new HistoryNavInterface(webView), interfaceName);
    }

    @Override
    public void detach(SunView webView) {
        webView.removeJavascriptInterface(interfaceName);
    }

    /**
     * Resolves the tab holding this exact view, not the foreground tab; returns null when the
     * activity has no desk.
     */
    private BrowserTab getCurrentPage(SunView webView) {
        TabManager deskManager = MainActivity.getInstance().getDesk();
        if (deskManager == null) {
            return null;
        }
        return deskManager.findTab(webView);
    }

    class HistoryNavInterface {

        private SunView webView;

        public HistoryNavInterface(SunView webView) {
            this.webView = webView;
        }

        @JavascriptInterface
        public void navBack() {
            final BrowserTab tab = getCurrentPage(webView);
            if (null != tab && tab.canGoBack()) {
                JsPluginManager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The task may run later than it was posted, so the view is checked again
                        // at that point.
                        if (!webView.isDestroyed())
                            tab.goBack();
                    }
                });
            }
        }

        @JavascriptInterface
        public void navForward() {
            final BrowserTab tab = getCurrentPage(webView);
            if (null != tab && tab.canGoForward()) {
                JsPluginManager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!webView.isDestroyed())
                            tab.goForward();
                    }
                });
            }
        }

        @JavascriptInterface
        public void navGo(String steps) {
            // A string such as "-2" becomes -2; non-numeric text throws NumberFormatException
            // before anything is posted. Unlike back and forward, no range check is done before
            // navigating.
            final int index = Integer.parseInt(steps);
            final BrowserTab tab = getCurrentPage(webView);
            if (null != tab) {
                JsPluginManager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!webView.isDestroyed())
                            tab.navigateHistory(index);
                    }
                });
            }
        }

    }
}

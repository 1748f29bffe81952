/*
 * Lets page script report two load milestones with a state string. A state containing "1" forwards
 * to the activity's desk listener. Any other state, including null, asks the foreground tab to
 * reload pending content or retry loading. Both callbacks are handled on the main thread.
 */
package com.quatatec.browser.jsplugin;

import android.webkit.JavascriptInterface;

import com.ormholy.web.WebBridge;
import com.quatatec.browser.activity.MainActivity;
import com.quatatec.browser.tabs.BrowserTab;
import com.quatatec.eg.client.SunView;

public class PageJsPlugin extends JsPlugin {

    public PageJsPlugin() {
        try {
            // Falls back to the JsPlugin defaults if WebBridge's native code is not linked.
            interfaceName = WebBridge.getPageName();
            script = WebBridge.loadPageSrc();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attach(SunView webView) {
        webView.addJavascriptInterface(new PageEventInterface(webView), interfaceName);
    }

    @Override
    public void detach(SunView webView) {
        webView.removeJavascriptInterface(interfaceName);
    }

    private void handleDomContentLoaded(String state) {
        // Uses contains, not equals: "1", "10" or "state1" all count, while null goes to the other
        // branch.
        if (state != null && state.contains("1")) {
            showSlideMenu();
        } else {
            BrowserTab page = getActivePage();
            if (page != null) {
                page.reloadPending();
            }
        }
    }

    /**
     * Mirrors handleDomContentLoaded for the window-loaded milestone, with retryLoad as the
     * fallback.
     */
    private void handleWindowLoaded(String state) {
        if (state != null && state.contains("1")) {
            hideSlideMenu();
        } else {
            BrowserTab page = getActivePage();
            if (page != null) {
                page.retryLoad();
            }
        }
    }

    /**
     * Returns the foreground tab, not the tab owning the view that sent the call.
     */
    private BrowserTab getActivePage() {
        if (MainActivity.getInstance() != null
                && MainActivity.getInstance().getDesk() != null) {
            return MainActivity.getInstance().getDesk().getCurrentTab();
        }
        return null;
    }

    private void showSlideMenu() {
        // Calls the listener only when both the activity and its desk exist; otherwise the
        // milestone is dropped.
        if (MainActivity.getInstance() != null
                && MainActivity.getInstance().getDesk() != null) {
            MainActivity.getInstance().deskListener.onDomContentLoaded();
        }
    }

    private void hideSlideMenu() {
        if (MainActivity.getInstance() != null
                && MainActivity.getInstance().getDesk() != null) {
            MainActivity.getInstance().deskListener.onWindowLoaded();
        }
    }

    class PageEventInterface {

        private SunView webView;

        public PageEventInterface(SunView webView) {
            this.webView = webView;
        }

        @JavascriptInterface
        public void onDOMContentLoaded(final String state) {
            // Posting keeps the tab and listener calls on the main thread, since this method is
            // invoked on the WebView's JavaScript bridge thread.
            JsPluginManager.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    handleDomContentLoaded(state);
                }
            });
        }

        @JavascriptInterface
        public void onWindowLoaded(final String state) {
            JsPluginManager.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    handleWindowLoaded(state);
                }
            });
        }
    }
}

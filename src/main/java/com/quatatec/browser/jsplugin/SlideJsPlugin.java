/*
 * Lets page script tell the app whether it is handling horizontal swipes itself, by setting a flag
 * in the calling view's ext data; one interface is attached per view.
 */
package com.quatatec.browser.jsplugin;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.ormholy.web.WebBridge;
import com.quatatec.eg.client.SunView;

public class SlideJsPlugin extends JsPlugin {

    public SlideJsPlugin() {
        try {
            interfaceName = WebBridge.getSlideName();
            script = WebBridge.loadSlideSrc();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attach(SunView webView) {
        webView.addJavascriptInterface(new SlideInterface(webView), interfaceName);
    }

    @Override
    public void detach(SunView webView) {
        webView.removeJavascriptInterface(interfaceName);
    }

    class SlideInterface {

        private SunView webView;

        public SlideInterface(SunView webView) {
            this.webView = webView;
        }

        @JavascriptInterface
        public void move() {
            Log.i("", "PageJavaScriptInterface: move");
            // Set true here and back to false by unmove or end; these calls run on the bridge
            // thread, not the main thread.
            webView.getExtData().setHorizontalScrollHandled(true);
        }

        @JavascriptInterface
        public void unmove() {
            Log.i("", "PageJavaScriptInterface: unmove");
            webView.getExtData().setHorizontalScrollHandled(false);
        }

        @JavascriptInterface
        public void log(String message) {
            // Only logs, with an empty tag; view state is untouched.
            Log.i("", "PageJavaScriptInterface: log: " + message);
        }

        @JavascriptInterface
        public void end() {
            Log.i("", "PageJavaScriptInterface: end");
            // Same flag change as unmove.
            webView.getExtData().setHorizontalScrollHandled(false);
        }
    }

}

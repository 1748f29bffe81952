package com.quatatec.browser.tabs;

import com.caltanix.AppInjector;
import com.quatatec.browser.jsplugin.JsPluginManager;
import com.quatatec.eg.client.SunViewFactory;

/**
 * Holds the engine and the plugin manager a tab's web view is built with.
 */
public class TabWebView {
    SunViewFactory viewFactory;
    JsPluginManager jsPluginManager;

    public TabWebView() {
        // The fields are filled by the app component during construction, before any other use.
        AppInjector.getInstance().getComponent().inject(this);
    }
}

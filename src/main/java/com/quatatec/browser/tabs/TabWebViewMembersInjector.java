/*
 * Fills a TabWebView's view factory and plugin manager from two providers. create wraps them, and
 * each injectMembers call takes one value from each provider and writes it into the view's fields.
 */
package com.quatatec.browser.tabs;

import com.quatatec.browser.jsplugin.JsPluginManager;
import com.quatatec.eg.client.SunViewFactory;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets the engine and plugin manager of a TabWebView.
 */
public final class TabWebViewMembersInjector implements MembersInjector<TabWebView> {
    private final Provider<SunViewFactory> viewFactoryProvider;
    private final Provider<JsPluginManager> jsPluginProvider;

    public TabWebViewMembersInjector(Provider<SunViewFactory> viewFactoryProvider,
            Provider<JsPluginManager> jsPluginProvider) {
        // Checked only when Java assertions are enabled; otherwise a null provider fails later,
        // inside injectMembers.
        assert viewFactoryProvider != null;
        this.viewFactoryProvider = viewFactoryProvider;
        assert jsPluginProvider != null;
        this.jsPluginProvider = jsPluginProvider;
    }

    public static MembersInjector<TabWebView> create(Provider<SunViewFactory> viewFactoryProvider,
            Provider<JsPluginManager> jsPluginProvider) {
        return new TabWebViewMembersInjector(viewFactoryProvider, jsPluginProvider);
    }

    @Override
    public void injectMembers(TabWebView instance) {
        // A null view is rejected before either provider is asked for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.viewFactory = viewFactoryProvider.get();
        instance.jsPluginManager = jsPluginProvider.get();
    }
}

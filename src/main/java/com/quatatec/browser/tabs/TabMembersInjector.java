/*
 * Fills a BrowserTab's view factory, plugin manager, context and settings from four providers.
 * create wraps the providers in an injector. Each injectMembers call asks every provider for one
 * value and writes it straight into the tab's fields, replacing whatever they held.
 */
package com.quatatec.browser.tabs;

import android.content.Context;

import com.quatatec.browser.activity.setting.BrowserSettings;
import com.quatatec.browser.jsplugin.JsPluginManager;
import com.quatatec.eg.client.SunViewFactory;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets the engine, plugin manager, context and settings of a BrowserTab; runs from its constructor.
 */
public final class TabMembersInjector implements MembersInjector<BrowserTab> {
    private final Provider<SunViewFactory> viewFactoryProvider;
    private final Provider<JsPluginManager> jsPluginProvider;
    private final Provider<Context> contextProvider;
    private final Provider<BrowserSettings> settingsProvider;

    public TabMembersInjector(Provider<SunViewFactory> viewFactoryProvider,
            Provider<JsPluginManager> jsPluginProvider, Provider<Context> contextProvider,
            Provider<BrowserSettings> settingsProvider) {
        // These checks run only when Java assertions are enabled; otherwise a null provider is
        // stored and fails on the first injectMembers call.
        assert viewFactoryProvider != null;
        this.viewFactoryProvider = viewFactoryProvider;
        assert jsPluginProvider != null;
        this.jsPluginProvider = jsPluginProvider;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
    }

    public static MembersInjector<BrowserTab> create(Provider<SunViewFactory> viewFactoryProvider,
            Provider<JsPluginManager> jsPluginProvider, Provider<Context> contextProvider,
            Provider<BrowserSettings> settingsProvider) {
        return new TabMembersInjector(viewFactoryProvider, jsPluginProvider, contextProvider, settingsProvider);
    }

    @Override
    public void injectMembers(BrowserTab instance) {
        // A null tab is rejected up front, before any provider is asked for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The fields are set in this order, so if a provider throws, the fields after it keep
        // their previous values.
        instance.viewFactory = viewFactoryProvider.get();
        instance.jsPluginManager = jsPluginProvider.get();
        instance.context = contextProvider.get();
        instance.settings = settingsProvider.get();
    }
}

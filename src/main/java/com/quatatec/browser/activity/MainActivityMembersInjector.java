/*
 * A Dagger MembersInjector over two providers. create wraps them, and injectMembers reads one
 * value from each on every call. It writes them to MainActivity's sunViewFactory and settings
 * fields, in that order.
 */
package com.quatatec.browser.activity;

import com.quatatec.browser.activity.setting.BrowserSettings;
import com.quatatec.eg.client.SunViewFactory;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets the engine and the settings of MainActivity; runs from its onCreate.
 */
public final class MainActivityMembersInjector implements MembersInjector<MainActivity> {
    private final Provider<SunViewFactory> sunViewFactoryProvider;
    private final Provider<BrowserSettings> settingsProvider;

    public MainActivityMembersInjector(Provider<SunViewFactory> sunViewFactoryProvider,
            Provider<BrowserSettings> settingsProvider) {
        // These asserts run only with assertions enabled; without them a null provider shows up as
        // a NullPointerException in injectMembers.
        assert sunViewFactoryProvider != null;
        this.sunViewFactoryProvider = sunViewFactoryProvider;
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
    }

    public static MembersInjector<MainActivity> create(Provider<SunViewFactory> sunViewFactoryProvider,
            Provider<BrowserSettings> settingsProvider) {
        return new MainActivityMembersInjector(sunViewFactoryProvider, settingsProvider);
    }

    @Override
    public void injectMembers(MainActivity instance) {
        if (instance == null) {
            // A null activity is rejected before any field is written.
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.sunViewFactory = sunViewFactoryProvider.get();
        instance.settings = settingsProvider.get();
    }
}

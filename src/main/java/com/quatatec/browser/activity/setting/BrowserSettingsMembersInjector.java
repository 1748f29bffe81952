/*
 * Dagger members injector that fills BrowserSettings.appSettings from its provider. create wraps
 * the constructor, and a null instance is rejected with NullPointerException.
 */
package com.quatatec.browser.activity.setting;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class BrowserSettingsMembersInjector implements MembersInjector<BrowserSettings> {
    private final Provider<SettingRepository> settingsProvider;

    public BrowserSettingsMembersInjector(Provider<SettingRepository> settingsProvider) {
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
    }

    public static MembersInjector<BrowserSettings> create(Provider<SettingRepository> settingsProvider) {
        return new BrowserSettingsMembersInjector(settingsProvider);
    }

    @Override
    public void injectMembers(BrowserSettings instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Takes the value from the provider on each call, replacing any earlier one.
        instance.appSettings = settingsProvider.get();
    }
}

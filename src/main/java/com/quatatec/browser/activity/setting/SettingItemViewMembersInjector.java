/*
 * Supplies each SettingItemView with the SettingRepository it reads and writes through, assigning
 * settingsSource from the injected provider. The provider is asked again on every injectMembers
 * call, so whether rows share one repository depends on what that provider returns.
 */
package com.quatatec.browser.activity.setting;

import javax.inject.Provider;

import dagger.MembersInjector;

/**
 * Injects the settings store a row reads and writes its value through.
 */
public final class SettingItemViewMembersInjector implements MembersInjector<SettingItemView> {
    private final Provider<SettingRepository> settingsProvider;

    public SettingItemViewMembersInjector(Provider<SettingRepository> settingsProvider) {
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
    }

    public static MembersInjector<SettingItemView> create(Provider<SettingRepository> settingsProvider) {
        return new SettingItemViewMembersInjector(settingsProvider);
    }

    @Override
    public void injectMembers(SettingItemView instance) {
        // A null view fails at once with a NullPointerException instead of being skipped.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.settingsSource = settingsProvider.get();
    }
}

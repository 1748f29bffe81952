/*
 * Gives a DownloadHandler its SettingRepository by calling the provider once for each
 * injectMembers call. create and the constructor only store the provider. Nothing is read from it
 * until a handler is injected.
 */
package com.quatatec.browser.download;

import com.quatatec.browser.activity.setting.SettingRepository;

import javax.inject.Provider;

import dagger.MembersInjector;

/**
 * Injects the settings store into a DownloadHandler.
 */
public final class DownloadHandlerMembersInjector implements MembersInjector<DownloadHandler> {
    private final Provider<SettingRepository> settingsProvider;

    public DownloadHandlerMembersInjector(Provider<SettingRepository> settingsProvider) {
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
    }

    public static MembersInjector<DownloadHandler> create(Provider<SettingRepository> settingsProvider) {
        return new DownloadHandlerMembersInjector(settingsProvider);
    }

    @Override
    public void injectMembers(DownloadHandler instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The provider is asked on each injection, so two handlers get whatever it returns on each
        // of those calls.
        instance.settings = settingsProvider.get();
    }
}

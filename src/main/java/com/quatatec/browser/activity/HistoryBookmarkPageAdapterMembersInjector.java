/*
 * A Dagger MembersInjector over two providers. create wraps them, and each injectMembers call
 * takes a fresh value from each provider and stores it in the adapter's browserSettings and
 * settings fields.
 */
package com.quatatec.browser.activity;

import com.quatatec.browser.activity.setting.BrowserSettings;
import com.quatatec.browser.activity.setting.SettingRepository;

import javax.inject.Provider;

import dagger.MembersInjector;

/**
 * Writes both settings fields of HistoryBookmarkPageAdapter; its constructor calls this through
 * inject().
 */
public final class HistoryBookmarkPageAdapterMembersInjector
        implements MembersInjector<HistoryBookmarkPageAdapter> {
    private final Provider<BrowserSettings> browserSettingsProvider;
    private final Provider<SettingRepository> settingsProvider;

    public HistoryBookmarkPageAdapterMembersInjector(Provider<BrowserSettings> browserSettingsProvider,
                                                    Provider<SettingRepository> settingsProvider) {
        // These asserts run only when assertions are enabled; otherwise a null provider fails
        // later, at get() inside injectMembers.
        assert browserSettingsProvider != null;
        this.browserSettingsProvider = browserSettingsProvider;
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
    }

    public static MembersInjector<HistoryBookmarkPageAdapter> create(
            Provider<BrowserSettings> browserSettingsProvider, Provider<SettingRepository> settingsProvider) {
        return new HistoryBookmarkPageAdapterMembersInjector(browserSettingsProvider, settingsProvider);
    }

    @Override
    public void injectMembers(HistoryBookmarkPageAdapter instance) {
        if (instance == null) {
            // Fails at once on a null target rather than at the first field write.
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.browserSettings = browserSettingsProvider.get();
        // The fields must stay visible to this class for these direct assignments to compile.
        instance.settings = settingsProvider.get();
    }
}

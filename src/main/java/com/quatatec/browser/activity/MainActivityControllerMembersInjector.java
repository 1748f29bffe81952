/*
 * A Dagger MembersInjector over one provider: create wraps the provider, and each injectMembers
 * call takes a fresh value from it and writes it into the controller's settings field.
 */
package com.quatatec.browser.activity;

import com.quatatec.browser.activity.setting.SettingRepository;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets the settings of MainActivityController; runs from its constructor.
 */
public final class MainActivityControllerMembersInjector implements MembersInjector<MainActivityController> {
    private final Provider<SettingRepository> settingsProvider;

    public MainActivityControllerMembersInjector(Provider<SettingRepository> settingsProvider) {
        // This check runs only when Java assertions are enabled.
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
    }

    public static MembersInjector<MainActivityController> create(Provider<SettingRepository> settingsProvider) {
        return new MainActivityControllerMembersInjector(settingsProvider);
    }

    @Override
    public void injectMembers(MainActivityController instance) {
        if (instance == null) {
            // A null controller is rejected before the field is written.
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.settings = settingsProvider.get();
    }
}

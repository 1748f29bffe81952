package com.quatatec.browser.activity.setting;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;

/**
 * Builds the settings store from the application context.
 */
public final class SettingRepositoryFactory implements Factory<BrowserSettings2> {
    private final Provider<Context> contextProvider;

    public SettingRepositoryFactory(Provider<Context> contextProvider) {
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public BrowserSettings2 get() {
        return new BrowserSettings2(contextProvider.get());
    }

    public static Factory<BrowserSettings2> create(Provider<Context> contextProvider) {
        return new SettingRepositoryFactory(contextProvider);
    }
}

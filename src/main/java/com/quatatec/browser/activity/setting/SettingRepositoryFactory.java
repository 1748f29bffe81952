/*
 * Builds a SettingRepository for dependency injection from whatever Context the injected provider
 * yields. Each get() creates a new repository, so sharing one instance relies on how the factory
 * is wrapped by its caller.
 */
package com.quatatec.browser.activity.setting;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;

/**
 * Builds the settings store from the application context.
 */
public final class SettingRepositoryFactory implements Factory<SettingRepository> {
    private final Provider<Context> contextProvider;

    public SettingRepositoryFactory(Provider<Context> contextProvider) {
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public SettingRepository get() {
        // The context is fetched again on each call; the repository keeps only the preferences it
        // obtains from it.
        return new SettingRepository(contextProvider.get());
    }

    public static Factory<SettingRepository> create(Provider<Context> contextProvider) {
        return new SettingRepositoryFactory(contextProvider);
    }
}

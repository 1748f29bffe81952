/*
 * Dagger factory that supplies BrowserSettings. Each get call constructs a new instance from the
 * provided Context and then runs the members injector on it, which sets appSettings. create just
 * wraps the constructor.
 */
package com.quatatec.browser.activity.setting;

import android.content.Context;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class BrowserSettingsFactory implements Factory<BrowserSettings> {
    private final MembersInjector<BrowserSettings> membersInjector;

    private final Provider<Context> contextProvider;

    public BrowserSettingsFactory(MembersInjector<BrowserSettings> membersInjector, Provider<Context> contextProvider) {
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public BrowserSettings get() {
        // A new object comes back on every call and nothing is cached. The constructor also starts
        // that instance's background init.
        return MembersInjectors.injectMembers(
                membersInjector,
                new BrowserSettings(contextProvider.get())
        );
    }

    public static Factory<BrowserSettings> create(MembersInjector<BrowserSettings> membersInjector, Provider<Context> contextProvider) {
        return new BrowserSettingsFactory(membersInjector, contextProvider);
    }
}

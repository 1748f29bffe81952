/*
 * Members injector for SunApp. It keeps a provider of BrowserSettings and, on each injectMembers
 * call, stores a freshly obtained value in the app's settingsManager field. A null target is
 * rejected with NullPointerException, and create is a static factory matching the constructor.
 */
package com.quatatec.browser.app;

public final class SunAppMembersInjector implements dagger.MembersInjector<SunApp>{

    private final javax.inject.Provider<com.quatatec.browser.activity.setting.BrowserSettings> settingsManagerProvider;

    public SunAppMembersInjector(javax.inject.Provider<com.quatatec.browser.activity.setting.BrowserSettings> settingsManagerProvider) {
        // This check runs only when assertions are enabled. Otherwise a null provider fails later,
        // in injectMembers.
        assert settingsManagerProvider != null;
        this.settingsManagerProvider = settingsManagerProvider;
    }

    public static dagger.MembersInjector<SunApp> create(javax.inject.Provider<com.quatatec.browser.activity.setting.BrowserSettings> settingsManagerProvider) {
        return new SunAppMembersInjector(settingsManagerProvider);
    }


    @Override
    public void injectMembers(SunApp instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.settingsManager = settingsManagerProvider.get();
    }

}

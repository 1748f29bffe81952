/*
 * Fills the settings field of an AppInjector from a BrowserSettings provider. DaggerAppComponent
 * creates it with its shared browserSettingsProvider, so AppInjector.init ends with settings set
 * to the component-wide BrowserSettings.
 */
package com.caltanix;

import com.quatatec.browser.activity.setting.BrowserSettings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AppMembersInjector implements MembersInjector<AppInjector> {
    private final Provider<BrowserSettings> provider;

    public AppMembersInjector(Provider<BrowserSettings> provider) {
        assert provider != null;
        this.provider = provider;
    }

    public static MembersInjector<AppInjector> create(Provider<BrowserSettings> provider) {
        return new AppMembersInjector(provider);
    }

    /* (non-Javadoc)
     * @see dagger.MembersInjector#injectMembers(java.lang.Object)
     */
    @Override
    public void injectMembers(AppInjector instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each call asks the provider again; a DoubleCheck provider hands back the same object
        // every time.
        instance.settings = provider.get();
    }
}

package com.quatatec.browser.app;

/**
 * Sets SunApp.settingsManager from the provider; each injection asks the provider for a value.
 */
public final class SunAppMembersInjector implements a.a_2<SunApp>{

    private final javax.a.a_2<com.quatatec.browser.activity.setting.BrowserSettings> settingsManagerProvider;

    public SunAppMembersInjector(javax.a.a_2<com.quatatec.browser.activity.setting.BrowserSettings> settingsManagerProvider) {
        // Checked only when assertions are enabled; otherwise a null provider fails later on
        // injection.
        assert settingsManagerProvider != null;
        this.settingsManagerProvider = settingsManagerProvider;
    }

    public static a.a_2<SunApp> create(javax.a.a_2<com.quatatec.browser.activity.setting.BrowserSettings> settingsManagerProvider) {
        return new SunAppMembersInjector(settingsManagerProvider);
    }


    @Override
    public void a(SunApp instance) {
        // Rejects null explicitly so injection fails with a clear message instead of a bare
        // dereference.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.settingsManager = settingsManagerProvider.b();
    }

}

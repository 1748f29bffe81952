/*
 * Dagger members injector for ClearDataDialog, built through create, which wraps the constructor.
 * injectMembers rejects a null dialog with NullPointerException and otherwise assigns whatever the
 * provider returns.
 */
package com.quatatec.browser.activity.setting;

import com.quatatec.eg.client.SunViewFactory;

import javax.inject.Provider;

import dagger.MembersInjector;

/**
 * Injects the SunViewFactory that ClearDataDialog clears the view cache through. Until onCreate triggers
 * this injection, that field is null.
 */
public final class ClearDataDialogMembersInjector implements MembersInjector<ClearDataDialog> {
    private final Provider<SunViewFactory> sunViewFactoryProvider;

    public ClearDataDialogMembersInjector(Provider<SunViewFactory> sunViewFactoryProvider) {
        assert sunViewFactoryProvider != null;
        this.sunViewFactoryProvider = sunViewFactoryProvider;
    }

    public static MembersInjector<ClearDataDialog> create(Provider<SunViewFactory> sunViewFactoryProvider) {
        return new ClearDataDialogMembersInjector(sunViewFactoryProvider);
    }

    @Override
    public void injectMembers(ClearDataDialog instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Asks the provider again on every call, overwriting the field each time.
        instance.sunViewFactory = sunViewFactoryProvider.get();
    }
}

package com.quatatec.browser.activity.setting;

import com.quatatec.eg.client.SunViewFactory;

import javax.inject.Provider;

import dagger.MembersInjector;

/**
 * Injects the SunViewFactory that ClearDataDialog uses as dataCleaner. Until onCreate triggers
 * this injection, that field is null.
 */
public final class ClearDataDialogMembersInjector implements MembersInjector<ClearDataDialog> {
    private final Provider<SunViewFactory> helperProvider;

    public ClearDataDialogMembersInjector(Provider<SunViewFactory> helperProvider) {
        assert helperProvider != null;
        this.helperProvider = helperProvider;
    }

    public static MembersInjector<ClearDataDialog> create(Provider<SunViewFactory> helperProvider) {
        return new ClearDataDialogMembersInjector(helperProvider);
    }

    @Override
    public void injectMembers(ClearDataDialog instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.dataCleaner = helperProvider.get();
    }
}

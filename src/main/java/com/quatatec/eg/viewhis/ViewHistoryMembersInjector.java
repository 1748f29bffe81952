/*
 * Dagger members injector that sets a ViewHistoryManager's viewSource and context from two
 * providers, asking each provider again on every injection.
 */
package com.quatatec.eg.viewhis;

import android.content.Context;

import com.quatatec.eg.client.SunViewFactory;

public final class ViewHistoryMembersInjector implements dagger.MembersInjector<ViewHistoryManager> {

    private final javax.inject.Provider<SunViewFactory> sourceProvider;
    private final javax.inject.Provider<Context> contextProvider;

    /**
     * The null checks are Java assertions, so they run only when assertions are enabled.
     */
    public ViewHistoryMembersInjector(javax.inject.Provider<SunViewFactory> sourceProvider, javax.inject.Provider<Context> contextProvider) {
        assert sourceProvider != null;
        this.sourceProvider = sourceProvider;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    public static dagger.MembersInjector<ViewHistoryManager> create(
            javax.inject.Provider<SunViewFactory> sourceProvider,javax.inject.Provider<Context> contextProvider) {
        return new ViewHistoryMembersInjector(sourceProvider, contextProvider);
    }

    @Override
    public void injectMembers(ViewHistoryManager instance) {
        // Refuses a null target; each call then takes fresh values from both providers.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }

        instance.viewSource = sourceProvider.get();
        instance.context = contextProvider.get() ;


    }
}

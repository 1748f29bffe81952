/*
 * Exposes AppModule.provideService as a dagger Factory. Each get builds a new WebViewFactory over
 * a new SunViewProvider, so DaggerAppComponent wraps it in DoubleCheck to share one instance; a
 * null result raises NullPointerException.
 */
package com.caltanix;

import com.quatatec.eg.client.SunViewFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ServiceFactory implements Factory {
    private final AppModule module;

    @Override
    public Object get() {
        return provideService();
    }

    public ServiceFactory(AppModule module) {
        assert module != null;
        this.module = module;
    }

    public SunViewFactory provideService() {
        return Preconditions.checkNotNull(module.provideService(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SunViewFactory> create(AppModule module) {
        return new ServiceFactory(module);
    }

}

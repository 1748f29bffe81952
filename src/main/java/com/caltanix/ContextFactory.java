/*
 * Exposes AppModule.getContext as a dagger Factory. It is not wrapped in DoubleCheck, so each get
 * calls the module again, and a null context raises NullPointerException instead of being
 * returned.
 */
package com.caltanix;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextFactory implements Factory {
    private final AppModule module;

    @Override
    public Object get() {
        return provideContext();
    }

    public ContextFactory(AppModule module) {
        assert module != null;
        this.module = module;
    }

    public Context provideContext() {
        return Preconditions.checkNotNull(module.getContext(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Context> create(AppModule module) {
        return new ContextFactory(module);
    }

}

/*
 * Adapts AppModule.provideHolder to the dagger Factory interface. Each call asks the module again,
 * which builds a new AppHolder, and a null result is turned into a NullPointerException by
 * Preconditions.
 */
package com.caltanix;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppHolderFactory implements Factory {
    private final AppModule module;

    @Override
    public Object get() {
        return provideHolder();
    }

    public AppHolderFactory(AppModule module) {
        assert module != null;
        this.module = module;
    }

    public AppHolder provideHolder() {
        return Preconditions.checkNotNull(module.provideHolder(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<AppHolder> create(AppModule module) {
        return new AppHolderFactory(module);
    }
}

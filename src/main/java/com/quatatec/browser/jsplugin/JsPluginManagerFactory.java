/*
 * Dagger factory that builds a fresh JsPluginManager from the provided Context on every get call;
 * it keeps no instance of its own.
 */
package com.quatatec.browser.jsplugin;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class JsPluginManagerFactory implements Factory<JsPluginManager> {
  private final Provider<Context> contextProvider;

  public JsPluginManagerFactory(Provider<Context> contextProvider) {
    // Only checked when Java assertions are enabled at run time.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public JsPluginManager get() {
    return createInstance();
  }

  public JsPluginManager createInstance() {
    return new JsPluginManager(contextProvider.get());
  }

  public static Factory<JsPluginManager> create(Provider<Context> contextProvider) {
    return new JsPluginManagerFactory(contextProvider);
  }
}

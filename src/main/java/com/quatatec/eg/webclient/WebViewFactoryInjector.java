/*
 * Fills the two dependency fields of a WebViewFactory from providers. Each injection calls get()
 * on both providers and stores the results directly in the instance's package-private fields.
 */
package com.quatatec.eg.webclient;

import com.quatatec.browser.activity.setting.BrowserSettings;
import com.quatatec.browser.jsplugin.JsPluginManager;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Injects members into instances of {@link WebViewFactory}.
 */
public final class WebViewFactoryInjector implements MembersInjector<WebViewFactory> {
  private final Provider<BrowserSettings> settingsProvider;
  private final Provider<JsPluginManager> jsPluginProvider;

  public WebViewFactoryInjector(
      final Provider<BrowserSettings> settingsProvider, final Provider<JsPluginManager> jsPluginProvider) {
    // These asserts check only when Java assertions are enabled.
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
    
    assert jsPluginProvider != null;
    this.jsPluginProvider = jsPluginProvider;
  }

  @Override
public void injectMembers(final WebViewFactory instance) {
    // A null instance fails at once, before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.settings = settingsProvider.get();
    instance.jsPluginHost = jsPluginProvider.get();
  }

  public static MembersInjector<WebViewFactory> create(
      final Provider<BrowserSettings> settingsProvider, final Provider<JsPluginManager> jsPluginProvider) {
    return new WebViewFactoryInjector(settingsProvider, jsPluginProvider);
  }
}

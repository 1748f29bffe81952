/*
 * Supplies a PopMenuPresenter with its settings repository, taking a new value from the provider
 * on every injectMembers call.
 */
package com.quatatec.browser.view.popmenu;

import com.quatatec.browser.activity.setting.SettingRepository;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PopMenuPresenter_MembersInjector implements MembersInjector<PopMenuPresenter> {
  private final Provider<SettingRepository> settingsProvider;

  public PopMenuPresenter_MembersInjector(Provider<SettingRepository> settingsProvider) {
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  /**
   * This factory gives the same result as calling the constructor directly.
   */
  public static MembersInjector<PopMenuPresenter> create(
      Provider<SettingRepository> settingsProvider) {
    return new PopMenuPresenter_MembersInjector(settingsProvider);
  }

  @Override
  public void injectMembers(PopMenuPresenter instance) {
    // A null target fails with a NullPointerException before the provider is consulted.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.settings = settingsProvider.get();
  }
}

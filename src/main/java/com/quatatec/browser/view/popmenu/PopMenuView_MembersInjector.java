/*
 * Fills the settings field of a PopMenuView from a provider held since construction, getting a
 * value on every injectMembers call.
 */
package com.quatatec.browser.view.popmenu;

import com.quatatec.browser.activity.setting.SettingRepository;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PopMenuView_MembersInjector implements MembersInjector<PopMenuView> {
  private final Provider<SettingRepository> settingsProvider;

  public PopMenuView_MembersInjector(Provider<SettingRepository> settingsProvider) {
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<PopMenuView> create(
      Provider<SettingRepository> settingsProvider) {
    return new PopMenuView_MembersInjector(settingsProvider);
  }

  @Override
  public void injectMembers(PopMenuView instance) {
    // A null view is rejected with a NullPointerException, and its field is never touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider decides whether repeated injections share one repository or get new ones.
    instance.settings = settingsProvider.get();
  }
}

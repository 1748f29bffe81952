/*
 * Dagger members injector for DownloadTaskManager. It holds providers for AppHolder and Context,
 * and each injectMembers call takes one value from each provider and writes it into the manager's
 * package-private component and context fields.
 */
package com.sellevio.data;

import android.content.Context;

import com.caltanix.AppHolder;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class TaskManagerMembersInjector implements MembersInjector<DownloadTaskManager> {
  private final Provider<AppHolder> componentProvider;
  private final Provider<Context> contextProvider;

  public TaskManagerMembersInjector(
      Provider<AppHolder> componentProvider, Provider<Context> contextProvider) {
    // These null checks run only when assertions are enabled.
    assert componentProvider != null;
    this.componentProvider = componentProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<DownloadTaskManager> create(
      Provider<AppHolder> componentProvider, Provider<Context> contextProvider) {
    return new TaskManagerMembersInjector(componentProvider, contextProvider);
  }

  @Override
  public void injectMembers(DownloadTaskManager instance) {
    // A null target fails before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.component = componentProvider.get();
    instance.context = contextProvider.get();
  }

}

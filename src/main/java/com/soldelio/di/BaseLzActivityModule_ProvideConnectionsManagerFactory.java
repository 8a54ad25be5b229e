/*
 * Hands out a ConnectionsManager for a BaseLzActivity: get() pulls the activity from the supplied
 * provider, casts it, and passes it with the module to the module's provideConnectionsManager,
 * with nothing kept between calls.
 */
package com.soldelio.di;

import com.soldelio.network.ConnectionsManager;
import com.soldelio.ui.BaseLzActivity;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BaseLzActivityModule_ProvideConnectionsManagerFactory
    implements Provider {
  private final BaseLzActivityModule module;

  private final Provider activityProvider;

  public BaseLzActivityModule_ProvideConnectionsManagerFactory(
      BaseLzActivityModule module, Provider activityProvider) {
    this.module = module;
    this.activityProvider = activityProvider;
  }

  @Override
  public ConnectionsManager get() {
    // The cast throws ClassCastException if the activity provider yields something other than a
    // BaseLzActivity.
    return provideConnectionsManager(module, (BaseLzActivity) activityProvider.get());
  }

  public static BaseLzActivityModule_ProvideConnectionsManagerFactory create(
      BaseLzActivityModule module, Provider activityProvider) {
    return new BaseLzActivityModule_ProvideConnectionsManagerFactory(module, activityProvider);
  }

  public static ConnectionsManager provideConnectionsManager(
      BaseLzActivityModule module, BaseLzActivity activity) {
    // A null result from the module fails here with a NullPointerException instead of reaching the
    // caller.
    return (ConnectionsManager) Preconditions.checkNotNullFromProvides(
        module.provideConnectionsManager(activity));
  }
}

/*
 * Turns the module's provideRoutingProvider into a Provider built on two upstream Providers, one
 * for a ConnectionsManager and one for an LzFirebaseApi. Each get requests both dependencies again
 * and passes them to the module. The static method lets the component skip the Provider layer and
 * hand in instances it already built.
 */
package com.soldelio.lib.routing;

import com.soldelio.network.ConnectionsManager;
import com.soldelio.network.LzFirebaseApi;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class RoutingServiceModule_ProvideRoutingProviderFactory implements Provider<RoutingProvider> {
  private final Provider<ConnectionsManager> connectionsManagerProvider;

  private final Provider<LzFirebaseApi> apiProvider;

  private final RoutingServiceModule module;

  public RoutingServiceModule_ProvideRoutingProviderFactory(RoutingServiceModule module,
      Provider<ConnectionsManager> connectionsManagerProvider, Provider<LzFirebaseApi> apiProvider) {
    this.module = module;
    this.connectionsManagerProvider = connectionsManagerProvider;
    this.apiProvider = apiProvider;
  }

  public static RoutingServiceModule_ProvideRoutingProviderFactory create(
      RoutingServiceModule module, Provider<ConnectionsManager> connectionsManagerProvider,
      Provider<LzFirebaseApi> apiProvider) {
    return new RoutingServiceModule_ProvideRoutingProviderFactory(module, connectionsManagerProvider, apiProvider);
  }

  public static RoutingProvider provideRoutingProvider(RoutingServiceModule instance,
      ConnectionsManager connectionsManager, LzFirebaseApi lzFirebaseApi) {
    // A null RoutingProvider from the module becomes a NullPointerException here, so callers never
    // receive null.
    return Preconditions.checkNotNullFromProvides(instance.provideRoutingProvider(connectionsManager, lzFirebaseApi));
  }

  @Override
  public RoutingProvider get() {
    // Java evaluates arguments left to right, so the ConnectionsManager is requested before the
    // API, and both are requested anew on each get.
    return provideRoutingProvider(module, connectionsManagerProvider.get(), apiProvider.get());
  }
}

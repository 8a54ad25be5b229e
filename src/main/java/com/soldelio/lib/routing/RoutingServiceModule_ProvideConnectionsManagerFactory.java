/*
 * Wraps the module's provideConnectionsManager as a Provider and takes the RoutingService it needs
 * from another Provider on every get. The component calls the static method directly with an
 * instance it built itself. get is used only when this factory is wired in as a Provider.
 */
package com.soldelio.lib.routing;

import com.soldelio.network.ConnectionsManager;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class RoutingServiceModule_ProvideConnectionsManagerFactory implements Provider<ConnectionsManager> {
  private final Provider<RoutingService> routingServiceProvider;

  private final RoutingServiceModule module;

  public RoutingServiceModule_ProvideConnectionsManagerFactory(RoutingServiceModule module,
      Provider<RoutingService> routingServiceProvider) {
    this.module = module;
    this.routingServiceProvider = routingServiceProvider;
  }

  public static RoutingServiceModule_ProvideConnectionsManagerFactory create(
      RoutingServiceModule module, Provider<RoutingService> routingServiceProvider) {
    return new RoutingServiceModule_ProvideConnectionsManagerFactory(module, routingServiceProvider);
  }

  public static ConnectionsManager provideConnectionsManager(RoutingServiceModule instance,
      RoutingService context) {
    // If the module method returns null, a NullPointerException is thrown here instead of the null
    // reaching callers.
    return Preconditions.checkNotNullFromProvides(instance.provideConnectionsManager(context));
  }

  @Override
  public ConnectionsManager get() {
    return provideConnectionsManager(module, routingServiceProvider.get());
  }
}

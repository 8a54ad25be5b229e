package com.soldelio.lib.routing;

import dagger.internal.Preconditions;
import provider.Provider;
import reactive.OptionalFuture;

/**
 * Supplies the OptionalFuture of locations that both the Locator and the Router take.
 */
public final class RoutingServiceModule_ProvideLocationsFactory implements Provider<OptionalFuture> {
  private final Provider<RoutingService> routingServiceProvider;

  private final RoutingServiceModule module;

  public RoutingServiceModule_ProvideLocationsFactory(RoutingServiceModule module,
      Provider<RoutingService> routingServiceProvider) {
    this.module = module;
    this.routingServiceProvider = routingServiceProvider;
  }

  public static RoutingServiceModule_ProvideLocationsFactory create(RoutingServiceModule module,
      Provider<RoutingService> routingServiceProvider) {
    return new RoutingServiceModule_ProvideLocationsFactory(module, routingServiceProvider);
  }

  /**
   * A null from the module throws NullPointerException instead of reaching the Locator or Router.
   */
  public static OptionalFuture provideLocations(RoutingServiceModule instance,
      RoutingService routingService) {
    return Preconditions.checkNotNullFromProvides(instance.provideLocations(routingService));
  }

  @Override
  public OptionalFuture get() {
    // Each get asks the provider for a RoutingService again and creates a new OptionalFuture.
    return provideLocations(module, routingServiceProvider.get());
  }
}

package com.soldelio.lib.routing;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import io.reactivex.rxjava3.core.Observable;

/**
 * Supplies the Observable of locations that both the Locator and the Router take.
 */
public final class RoutingServiceModule_ProvideLocationsFactory implements Provider<Observable> {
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
  public static Observable provideLocations(RoutingServiceModule instance,
      RoutingService routingService) {
    return Preconditions.checkNotNullFromProvides(instance.provideLocations(routingService));
  }

  @Override
  public Observable get() {
    // Each get asks the provider for a RoutingService again and creates a new Observable.
    return provideLocations(module, routingServiceProvider.get());
  }
}

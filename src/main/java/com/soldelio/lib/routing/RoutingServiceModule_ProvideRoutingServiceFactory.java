/*
 * Provides a Router by passing a RoutingProvider, a location Observable and a Locator to the
 * module's provideRoutingService. get pulls each dependency from its own Provider. The component
 * calls the static method with instances it built itself, so the Provider fields are used only
 * through get.
 */
package com.soldelio.lib.routing;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import io.reactivex.rxjava3.core.Observable;

public final class RoutingServiceModule_ProvideRoutingServiceFactory implements Provider<Router> {
  private final Provider<RoutingProvider> providerProvider;

  private final Provider<Observable> locationsProvider;

  private final Provider<Locator> locatorProvider;

  private final RoutingServiceModule module;

  public RoutingServiceModule_ProvideRoutingServiceFactory(RoutingServiceModule module,
      Provider<RoutingProvider> providerProvider, Provider<Observable> locationsProvider,
      Provider<Locator> locatorProvider) {
    this.module = module;
    this.providerProvider = providerProvider;
    this.locationsProvider = locationsProvider;
    this.locatorProvider = locatorProvider;
  }

  public static RoutingServiceModule_ProvideRoutingServiceFactory create(
      RoutingServiceModule module, Provider<RoutingProvider> providerProvider,
      Provider<Observable> locationsProvider, Provider<Locator> locatorProvider) {
    return new RoutingServiceModule_ProvideRoutingServiceFactory(module, providerProvider, locationsProvider, locatorProvider);
  }

  public static Router provideRoutingService(RoutingServiceModule instance, RoutingProvider provider,
      Observable locations, Locator locator) {
    // A null Router from the module throws NullPointerException here instead of being handed on.
    return Preconditions.checkNotNullFromProvides(instance.provideRoutingService(provider, locations, locator));
  }

  @Override
  public Router get() {
    // Dependencies are fetched in argument order: RoutingProvider, then locations, then Locator.
    // Each is requested again on every get, with no caching in this factory.
    return provideRoutingService(module, providerProvider.get(), locationsProvider.get(), locatorProvider.get());
  }
}

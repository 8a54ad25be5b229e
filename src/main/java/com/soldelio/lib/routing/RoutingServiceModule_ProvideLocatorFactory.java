/*
 * Adapts the module's provideLocator into a Provider. On every get it pulls a location Observable
 * from its own Provider, so each Locator is built over a newly requested stream. The component
 * skips get and passes its own Observable to the static method.
 */
package com.soldelio.lib.routing;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import io.reactivex.rxjava3.core.Observable;

public final class RoutingServiceModule_ProvideLocatorFactory implements Provider<Locator> {
  private final Provider<Observable> locationStreamProvider;

  private final RoutingServiceModule module;

  public RoutingServiceModule_ProvideLocatorFactory(RoutingServiceModule module,
      Provider<Observable> locationStreamProvider) {
    this.module = module;
    this.locationStreamProvider = locationStreamProvider;
  }

  public static RoutingServiceModule_ProvideLocatorFactory create(RoutingServiceModule module,
      Provider<Observable> locationStreamProvider) {
    return new RoutingServiceModule_ProvideLocatorFactory(module, locationStreamProvider);
  }

  public static Locator provideLocator(RoutingServiceModule instance,
                                       Observable future) {
    // A null Locator from the module throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideLocator(future));
  }

  @Override
  public Locator get() {
    // The stream is requested before the module call, once per get.
    return provideLocator(module, locationStreamProvider.get());
  }
}

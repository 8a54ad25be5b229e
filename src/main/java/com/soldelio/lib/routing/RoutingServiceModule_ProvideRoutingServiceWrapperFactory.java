/*
 * Exposes the module's no-argument provideRoutingServiceWrapper as a Provider. The RoutingService
 * it returns is the input that the ConnectionsManager and location factories take.
 */
package com.soldelio.lib.routing;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class RoutingServiceModule_ProvideRoutingServiceWrapperFactory implements Provider<RoutingService> {
  private final RoutingServiceModule module;

  public RoutingServiceModule_ProvideRoutingServiceWrapperFactory(RoutingServiceModule module) {
    this.module = module;
  }

  public static RoutingServiceModule_ProvideRoutingServiceWrapperFactory create(
      RoutingServiceModule module) {
    return new RoutingServiceModule_ProvideRoutingServiceWrapperFactory(module);
  }

  public static RoutingService provideRoutingServiceWrapper(RoutingServiceModule instance) {
    // Each call goes straight to the module with no caching, and a null return throws
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideRoutingServiceWrapper());
  }

  @Override
  public RoutingService get() {
    return provideRoutingServiceWrapper(module);
  }
}

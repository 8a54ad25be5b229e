/*
 * Injects a Router into an existing RoutingService through its setRouter method. injectMembers
 * takes the Router from a Provider on each call, while the component calls the static
 * injectSetRouter directly with a Router it built itself.
 */
package com.soldelio.lib.routing;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class RoutingService_MembersInjector implements MembersInjector<RoutingService> {
  private final Provider<Router> routerProvider;

  public RoutingService_MembersInjector(Provider<Router> routerProvider) {
    this.routerProvider = routerProvider;
  }

  public static MembersInjector<RoutingService> create(Provider<Router> routerProvider) {
    return new RoutingService_MembersInjector(routerProvider);
  }

  public static void injectSetRouter(RoutingService instance, Router router) {
    instance.setRouter(router);
  }

  @Override
  public void injectMembers(RoutingService instance) {
    injectSetRouter(instance, routerProvider.get());
  }
}

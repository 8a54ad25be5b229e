/*
 * Builds the routing object graph and injects a Router into a RoutingService. The Builder must get
 * both modules before build. The component then calls the factories' static provide methods
 * directly, nesting them: router() needs a RoutingProvider (a ConnectionsManager plus an
 * LzFirebaseApi), a location Observable and a Locator. Nothing is cached, so every inject call,
 * and every nested helper call, runs the module methods again.
 */
package com.soldelio.lib.routing;

import com.soldelio.di.SoldelioAppModule;
import com.soldelio.di.SoldelioAppModule_ProvideAppFactory;
import com.soldelio.di.SoldelioAppModule_ProvideLzFirebaseApiFactory;
import com.soldelio.network.ConnectionsManager;
import com.soldelio.network.LzFirebaseApi;

import dagger.internal.Preconditions;
import io.reactivex.rxjava3.core.Observable;

public final class DaggerRoutingServiceComponent {
  private DaggerRoutingServiceComponent() {}

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private SoldelioAppModule soldelioAppModule;

    private RoutingServiceModule routingServiceModule;

    private Builder() {
    }

    public RoutingServiceComponent build() {
      // build throws IllegalStateException naming the missing module class if either setter was
      // skipped, so a half-configured component is never created.
      Preconditions.checkBuilderRequirement(soldelioAppModule, SoldelioAppModule.class);
      Preconditions.checkBuilderRequirement(routingServiceModule, RoutingServiceModule.class);
      return new RoutingServiceComponentImpl(soldelioAppModule, routingServiceModule);
    }

    public Builder soldelioAppModule(SoldelioAppModule soldelioAppModule) {
      // Null is rejected at once with a NullPointerException rather than left for build to catch.
      this.soldelioAppModule = Preconditions.checkNotNull(soldelioAppModule);
      return this;
    }

    public Builder routingServiceModule(RoutingServiceModule routingServiceModule) {
      this.routingServiceModule = Preconditions.checkNotNull(routingServiceModule);
      return this;
    }
  }

  private static final class RoutingServiceComponentImpl implements RoutingServiceComponent {
    private final SoldelioAppModule soldelioAppModule;

    private final RoutingServiceComponentImpl routingServiceComponentImpl = this;

    private final RoutingServiceModule routingServiceModule;

    private RoutingServiceComponentImpl(
      SoldelioAppModule soldelioAppModuleParam,
      RoutingServiceModule routingServiceModuleParam) {
      this.routingServiceModule = routingServiceModuleParam;
      this.soldelioAppModule = soldelioAppModuleParam;
    }

    private LzFirebaseApi lzFirebaseApi() {
      // The app object comes from provideApp first and is then passed to the API provider; both
      // come from SoldelioAppModule.
      return SoldelioAppModule_ProvideLzFirebaseApiFactory.provideLzFirebaseApi(soldelioAppModule, SoldelioAppModule_ProvideAppFactory.provideApp(soldelioAppModule));
    }

    private ConnectionsManager connectionsManager() {
      // provideRoutingServiceWrapper is called again here and again in observableOfLocation, so
      // each consumer gets whatever its own module call returns; the RoutingService passed to
      // inject is not used as an argument.
      return RoutingServiceModule_ProvideConnectionsManagerFactory.provideConnectionsManager(routingServiceModule, RoutingServiceModule_ProvideRoutingServiceWrapperFactory.provideRoutingServiceWrapper(routingServiceModule));
    }

    private Observable observableOfLocation() {
      return RoutingServiceModule_ProvideLocationsFactory.provideLocations(routingServiceModule, RoutingServiceModule_ProvideRoutingServiceWrapperFactory.provideRoutingServiceWrapper(routingServiceModule));
    }

    private Locator locator() {
      // observableOfLocation is called again here instead of being reused, so the Locator's stream
      // comes from its own module call.
      return RoutingServiceModule_ProvideLocatorFactory.provideLocator(routingServiceModule, observableOfLocation());
    }

    private Router router() {
      // Arguments are evaluated left to right: routingProvider, then an Observable, then locator,
      // which requests one more Observable.
      return RoutingServiceModule_ProvideRoutingServiceFactory.provideRoutingService(routingServiceModule, routingProvider(), observableOfLocation(), locator());
    }

    private RoutingProvider routingProvider() {
      return RoutingServiceModule_ProvideRoutingProviderFactory.provideRoutingProvider(routingServiceModule, connectionsManager(), lzFirebaseApi());
    }

    private RoutingService injectRoutingService(RoutingService instance) {
      // Only the router setter is injected, and a new Router graph is built for each call.
      RoutingService_MembersInjector.injectSetRouter(instance, router());
      return instance;
    }

    @Override
    public void inject(RoutingService routingService) {
      injectRoutingService(routingService);
    }
  }
}

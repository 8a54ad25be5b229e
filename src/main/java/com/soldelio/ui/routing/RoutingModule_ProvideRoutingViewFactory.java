/*
 * Turns a RoutingFragment into a RoutingContract.View. get() takes a fragment from its provider
 * and passes it to RoutingModule.provideRoutingView. It returns the result only after a not-null
 * check. The presenter factory takes a Provider of this same View type.
 */
package com.soldelio.ui.routing;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RoutingModule_ProvideRoutingViewFactory implements Provider<RoutingContract.View> {
    private final RoutingModule module;
    private final Provider<RoutingFragment> routingFragmentProvider;

    public RoutingModule_ProvideRoutingViewFactory(RoutingModule module,
                                                   Provider<RoutingFragment> routingFragmentProvider) {
        this.module = module;
        this.routingFragmentProvider = routingFragmentProvider;
    }

    public static RoutingModule_ProvideRoutingViewFactory create(RoutingModule module,
                                                                 Provider<RoutingFragment> routingFragmentProvider) {
        return new RoutingModule_ProvideRoutingViewFactory(module, routingFragmentProvider);
    }

    public static RoutingContract.View provideRoutingView(RoutingModule instance,
                                                          RoutingFragment routingFragment) {
        // A null from provideRoutingView throws NullPointerException here rather than being passed
        // on as the view.
        return Preconditions.checkNotNullFromProvides(instance.provideRoutingView(routingFragment));
    }

    @Override
    public RoutingContract.View get() {
        // The fragment provider is queried again on every get(), so each view reflects whichever
        // fragment the provider currently supplies.
        return provideRoutingView(module, routingFragmentProvider.get());
    }
}

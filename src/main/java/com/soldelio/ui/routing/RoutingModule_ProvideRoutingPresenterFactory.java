/*
 * Builds a RoutingContract.Presenter on demand. get() first takes a RoutingContract.View from its
 * provider and passes it to RoutingModule.provideRoutingPresenter. The result then goes through a
 * not-null check, so a module that returns null fails at once.
 */
package com.soldelio.ui.routing;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RoutingModule_ProvideRoutingPresenterFactory implements Provider<RoutingContract.Presenter> {
    private final RoutingModule module;
    private final Provider<RoutingContract.View> routingViewProvider;

    public RoutingModule_ProvideRoutingPresenterFactory(RoutingModule module, Provider<RoutingContract.View> routingViewProvider) {
        this.module = module;
        this.routingViewProvider = routingViewProvider;
    }

    public static RoutingModule_ProvideRoutingPresenterFactory create(RoutingModule module, Provider<RoutingContract.View> routingViewProvider) {
        return new RoutingModule_ProvideRoutingPresenterFactory(module, routingViewProvider);
    }

    public static RoutingContract.Presenter provideRoutingPresenter(RoutingModule instance, RoutingContract.View routingView) {
        // checkNotNullFromProvides returns the value unchanged when it is non-null. Otherwise it
        // throws NullPointerException, which stops a null presenter from reaching any consumer.
        return Preconditions.checkNotNullFromProvides(instance.provideRoutingPresenter(routingView));
    }

    @Override
    public RoutingContract.Presenter get() {
        return provideRoutingPresenter(module, routingViewProvider.get());
    }
}

/*
 * Hands a RoutingContract.Presenter to a RoutingFragment by calling its setPresenter method, not
 * by writing a field. The presenter comes from the stored Provider each time injectMembers runs.
 */
package com.soldelio.ui.routing;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RoutingFragment_MembersInjector implements MembersInjector<RoutingFragment> {
    private final Provider<RoutingContract.Presenter> presenterProvider;

    public RoutingFragment_MembersInjector(Provider<RoutingContract.Presenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<RoutingFragment> create(Provider<RoutingContract.Presenter> presenterProvider) {
        return new RoutingFragment_MembersInjector(presenterProvider);
    }

    public static void injectSetPresenter(RoutingFragment instance, RoutingContract.Presenter presenter) {
        // Using the setter lets the fragment react to receiving its presenter.
        instance.setPresenter(presenter);
    }

    @Override
    public void injectMembers(RoutingFragment instance) {
        injectSetPresenter(instance, presenterProvider.get());
    }
}

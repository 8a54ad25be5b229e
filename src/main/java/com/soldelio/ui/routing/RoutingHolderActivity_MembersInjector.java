/*
 * Fills the fragmentInjector field of a RoutingHolderActivity. injectMembers takes one
 * DispatchingAndroidInjector from the stored Provider on each call. It passes that injector to the
 * static helper, which assigns the field directly.
 */
package com.soldelio.ui.routing;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class RoutingHolderActivity_MembersInjector implements MembersInjector<RoutingHolderActivity> {
    private final Provider<DispatchingAndroidInjector> fragmentInjectorProvider;

    public RoutingHolderActivity_MembersInjector(Provider<DispatchingAndroidInjector> fragmentInjectorProvider) {
        this.fragmentInjectorProvider = fragmentInjectorProvider;
    }

    public static MembersInjector<RoutingHolderActivity> create(Provider<DispatchingAndroidInjector> fragmentInjectorProvider) {
        return new RoutingHolderActivity_MembersInjector(fragmentInjectorProvider);
    }

    public static void injectFragmentInjector(RoutingHolderActivity instance, DispatchingAndroidInjector fragmentInjector) {
        instance.fragmentInjector = fragmentInjector;
    }

    @Override
    public void injectMembers(RoutingHolderActivity instance) {
        // A new get() runs for every activity injected, so any sharing of the injector depends on
        // the provider's scope.
        injectFragmentInjector(instance, fragmentInjectorProvider.get());
    }
}

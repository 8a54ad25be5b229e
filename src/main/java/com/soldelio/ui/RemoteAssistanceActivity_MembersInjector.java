/*
 * Fills the fragmentInjector field of a RemoteAssistanceActivity. The create factory wraps a
 * Provider, and injectMembers takes one DispatchingAndroidInjector from it on every call. The
 * static helper then stores that injector straight into the activity's field.
 */
package com.soldelio.ui;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class RemoteAssistanceActivity_MembersInjector implements MembersInjector<RemoteAssistanceActivity> {
   private final Provider<DispatchingAndroidInjector> fragmentInjectorProvider;

   public RemoteAssistanceActivity_MembersInjector(
           Provider<DispatchingAndroidInjector> fragmentInjectorProvider) {
      this.fragmentInjectorProvider = fragmentInjectorProvider;
   }

   public static MembersInjector<RemoteAssistanceActivity> create(
           Provider<DispatchingAndroidInjector> fragmentInjectorProvider) {
      return new RemoteAssistanceActivity_MembersInjector(fragmentInjectorProvider);
   }

   public static void injectFragmentInjector(RemoteAssistanceActivity instance,
      DispatchingAndroidInjector fragmentInjector) {
    // The field is assigned directly rather than through a setter, so it has to be accessible from
    // this package.
    instance.fragmentInjector = fragmentInjector;
   }

   @Override
   public void injectMembers(RemoteAssistanceActivity instance) {
      injectFragmentInjector(instance, fragmentInjectorProvider.get());
   }
}

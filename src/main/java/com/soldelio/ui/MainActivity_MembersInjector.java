/*
 * Fills the fragmentInjector field of a MainActivity. injectMembers asks the stored Provider for a
 * DispatchingAndroidInjector and passes it to the static injectFragmentInjector helper, which
 * assigns the field directly. Callers that already hold an injector can call the helper
 * themselves.
 */
package com.soldelio.ui;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
   private final Provider<DispatchingAndroidInjector> fragmentInjectorProvider;

   public MainActivity_MembersInjector(Provider<DispatchingAndroidInjector> fragmentInjectorProvider) {
      this.fragmentInjectorProvider = fragmentInjectorProvider;
   }

   public static MembersInjector<MainActivity> create(Provider<DispatchingAndroidInjector> fragmentInjectorProvider) {
      return new MainActivity_MembersInjector(fragmentInjectorProvider);
   }

   public static void injectFragmentInjector(MainActivity instance, DispatchingAndroidInjector fragmentInjector) {
      instance.fragmentInjector = fragmentInjector;
   }

   @Override
   public void injectMembers(MainActivity instance) {
      // Provider.get() runs on every call, so the provider's scoping decides whether activities
      // share one injector.
      injectFragmentInjector(instance, fragmentInjectorProvider.get());
   }
}

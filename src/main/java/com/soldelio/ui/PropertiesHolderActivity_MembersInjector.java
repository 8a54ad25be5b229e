/*
 * Fills the fragmentInjector field of a PropertiesHolderActivity. Each injectMembers call pulls a
 * DispatchingAndroidInjector from the stored Provider and passes it to the static helper. The
 * helper can also be called alone when an injector is already at hand.
 */
package com.soldelio.ui;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class PropertiesHolderActivity_MembersInjector implements MembersInjector<PropertiesHolderActivity> {
   private final Provider<DispatchingAndroidInjector> fragmentInjectorProvider;

   public PropertiesHolderActivity_MembersInjector(Provider<DispatchingAndroidInjector> fragmentInjectorProvider) {
      this.fragmentInjectorProvider = fragmentInjectorProvider;
   }

   public static MembersInjector<PropertiesHolderActivity> create(Provider<DispatchingAndroidInjector> fragmentInjectorProvider) {
      return new PropertiesHolderActivity_MembersInjector(fragmentInjectorProvider);
   }

   public static void injectFragmentInjector(PropertiesHolderActivity instance,
      DispatchingAndroidInjector fragmentInjector) {
    // This is a plain field write with no null check, so whatever the provider returns, including
    // null, ends up on the activity.
    instance.fragmentInjector = fragmentInjector;
   }

   @Override
   public void injectMembers(PropertiesHolderActivity instance) {
      injectFragmentInjector(instance, fragmentInjectorProvider.get());
   }
}

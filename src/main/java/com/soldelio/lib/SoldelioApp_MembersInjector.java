/*
 * Sets SoldelioApp's activityDispatchingAndroidInjector field from a Provider. The untyped
 * injectMembers(Object) casts its argument and delegates to the typed overload. That overload
 * calls get on the provider and assigns the result through the static helper. The provider is
 * queried on every injection, so the field holds whatever it returned at that moment.
 */
package com.soldelio.lib;

import dagger.android.DispatchingAndroidInjector;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills the activity injector field of a SoldelioApp from a provider after the app object already
 * exists.
 */
public final class SoldelioApp_MembersInjector implements MembersInjector {
  private final Provider
      activityDispatchingAndroidInjectorProvider;

  public SoldelioApp_MembersInjector(
      Provider activityDispatchingAndroidInjectorProvider) {
    this.activityDispatchingAndroidInjectorProvider = activityDispatchingAndroidInjectorProvider;
  }

  public static MembersInjector create(
      Provider activityDispatchingAndroidInjectorProvider) {
    return new SoldelioApp_MembersInjector(activityDispatchingAndroidInjectorProvider);
  }

  /**
   * An argument that isn't a SoldelioApp fails here with ClassCastException.
   */
  public void injectMembers(Object instance) {
    injectMembers((SoldelioApp) instance);
  }

  public void injectMembers(SoldelioApp instance) {
    injectActivityDispatchingAndroidInjector(
        instance, (DispatchingAndroidInjector) activityDispatchingAndroidInjectorProvider.get());
  }

  public static void injectActivityDispatchingAndroidInjector(SoldelioApp instance,
      DispatchingAndroidInjector activityDispatchingAndroidInjector) {
    instance.activityDispatchingAndroidInjector = activityDispatchingAndroidInjector;
  }
}

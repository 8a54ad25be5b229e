/*
 * Declares for dagger.android which factory builds the injector for RoutingHolderActivity.
 */
package com.soldelio.di;

import com.soldelio.ui.routing.RoutingHolderActivity;

import dagger.android.AndroidInjector;

/**
 * Binds the injector factory of the RoutingHolderActivity subcomponent.
 */
public abstract class BindingModule_ContributeRoutingHolderActivityInjector$app_prodRelease {
  private BindingModule_ContributeRoutingHolderActivityInjector$app_prodRelease() {}

  /**
   * The private constructor means this class is never instantiated; the method only declares the
   * factory type bound for RoutingHolderActivity.
   */
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(RoutingHolderActivitySubcomponent.Factory builder);

  public interface RoutingHolderActivitySubcomponent extends AndroidInjector<RoutingHolderActivity> {
    interface Factory extends AndroidInjector.Factory<RoutingHolderActivity> {}
  }
}

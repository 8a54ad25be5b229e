/*
 * Declares for dagger.android which factory builds the injector for RoutingFragment.
 */
package com.soldelio.di;

import com.soldelio.ui.routing.RoutingFragment;

import dagger.android.AndroidInjector;

/**
 * Binds the injector factory of the RoutingFragment subcomponent.
 */
public abstract class BindingModule_ProvidesRoutingFragmentInjector {
  private BindingModule_ProvidesRoutingFragmentInjector() {}

  /**
   * The private constructor means this class is never instantiated; the method only declares the
   * factory type bound for RoutingFragment.
   */
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(RoutingFragmentSubcomponent.Factory builder);


  public interface RoutingFragmentSubcomponent extends AndroidInjector<RoutingFragment> {
    interface Factory extends AndroidInjector.Factory<RoutingFragment> {}
  }
}

/*
 * Declares for dagger.android which factory builds the injector for MainActivity.
 */
package com.soldelio.di;

import com.soldelio.ui.MainActivity;

import dagger.android.AndroidInjector;

/**
 * Binds the injector factory of the MainActivity subcomponent.
 */
public abstract class BindingModule_ContributeMainActivityInjector$app_prodRelease {
  private BindingModule_ContributeMainActivityInjector$app_prodRelease() {}

  /**
   * The private constructor means this class is never instantiated; the method only declares the
   * factory type bound for MainActivity.
   */
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(MainActivitySubcomponent.Factory builder);

  public interface MainActivitySubcomponent extends AndroidInjector<MainActivity> {
    interface Factory extends AndroidInjector.Factory<MainActivity> {}
  }
}

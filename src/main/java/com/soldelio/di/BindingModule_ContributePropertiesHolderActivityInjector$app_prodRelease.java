/*
 * Declares for dagger.android which factory builds the injector for PropertiesHolderActivity.
 */
package com.soldelio.di;

import com.soldelio.ui.PropertiesHolderActivity;

import dagger.android.AndroidInjector;

/**
 * Binds the injector factory of the PropertiesHolderActivity subcomponent.
 */
public abstract class BindingModule_ContributePropertiesHolderActivityInjector$app_prodRelease {
  private BindingModule_ContributePropertiesHolderActivityInjector$app_prodRelease() {}

  /**
   * The private constructor means this class is never instantiated; the method only declares the
   * factory type bound for PropertiesHolderActivity.
   */
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(PropertiesHolderActivitySubcomponent.Factory builder);

  public interface PropertiesHolderActivitySubcomponent extends AndroidInjector<PropertiesHolderActivity> {
    interface Factory extends AndroidInjector.Factory<PropertiesHolderActivity> {}
  }
}

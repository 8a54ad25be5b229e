/*
 * Declares for dagger.android which factory builds the injector for RemoteAssistanceActivity.
 */
package com.soldelio.di;

import com.soldelio.ui.RemoteAssistanceActivity;

import dagger.android.AndroidInjector;

/**
 * Binds the injector factory of the RemoteAssistanceActivity subcomponent.
 */
public abstract class BindingModule_ContributeRemoteAssistanceActivityInjector$app_prodRelease {
  private BindingModule_ContributeRemoteAssistanceActivityInjector$app_prodRelease() {}

  /**
   * The private constructor means this class is never instantiated; the method only declares the
   * factory type bound for RemoteAssistanceActivity.
   */
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(RemoteAssistanceActivitySubcomponent.Factory builder);

  public interface RemoteAssistanceActivitySubcomponent extends AndroidInjector<RemoteAssistanceActivity> {
    interface Factory extends AndroidInjector.Factory<RemoteAssistanceActivity> {}
  }
}

/*
 * Supplies an LzFirebaseApi built by the module from a BaseLzActivity taken from the activity
 * provider, re-evaluating both on every get().
 */
package com.soldelio.di;

import com.soldelio.network.LzFirebaseApi;
import com.soldelio.ui.BaseLzActivity;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BaseLzActivityModule_ProvideLzApiFactory implements Provider {
  private final BaseLzActivityModule module;

  private final Provider activityProvider;

  public BaseLzActivityModule_ProvideLzApiFactory(
      BaseLzActivityModule module, Provider activityProvider) {
    this.module = module;
    this.activityProvider = activityProvider;
  }

  @Override
  public LzFirebaseApi get() {
    return provideLzApi(module, (BaseLzActivity) activityProvider.get());
  }

  public static BaseLzActivityModule_ProvideLzApiFactory create(
      BaseLzActivityModule module, Provider activityProvider) {
    return new BaseLzActivityModule_ProvideLzApiFactory(module, activityProvider);
  }

  /**
   * Static so a caller that already holds an activity can skip the provider; a null API from the
   * module throws NullPointerException.
   */
  public static LzFirebaseApi provideLzApi(
      BaseLzActivityModule module, BaseLzActivity activity) {
    return (LzFirebaseApi) Preconditions.checkNotNullFromProvides(
        module.provideLzApi(activity));
  }
}

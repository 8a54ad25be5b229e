/*
 * Turns a BaseLzActivity into a location Observable by delegating to the module's
 * provideLocationStream.
 */
package com.soldelio.di;

import com.soldelio.ui.BaseLzActivity;

import io.reactivex.rxjava3.core.Observable;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies an Observable for location updates, asking the module again on every get(). No
 * instance is kept between calls.
 */
public final class BaseLzActivityModule_ProvideLocationStreamFactory
    implements Provider {
  private final BaseLzActivityModule module;

  private final Provider baseLzActivityProvider;

  public BaseLzActivityModule_ProvideLocationStreamFactory(
      BaseLzActivityModule module, Provider baseLzActivityProvider) {
    this.module = module;
    this.baseLzActivityProvider = baseLzActivityProvider;
  }

  @Override
  public Observable get() {
    // The activity is fetched anew from its provider on each call, so each stream is built for
    // whatever activity that provider yields at that moment.
    return provideLocationStream(module, (BaseLzActivity) baseLzActivityProvider.get());
  }

  public static BaseLzActivityModule_ProvideLocationStreamFactory create(
      BaseLzActivityModule module, Provider baseLzActivityProvider) {
    return new BaseLzActivityModule_ProvideLocationStreamFactory(module, baseLzActivityProvider);
  }

  public static Observable provideLocationStream(
      BaseLzActivityModule module, BaseLzActivity activity) {
    // checkNotNullFromProvides rejects a null Observable from the module with a
    // NullPointerException; the cast is to the raw type, so the element type is not checked here.
    return (Observable) Preconditions.checkNotNullFromProvides(
        module.provideLocationStream(activity));
  }
}

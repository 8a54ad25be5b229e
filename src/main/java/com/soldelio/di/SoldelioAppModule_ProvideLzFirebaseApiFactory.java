/*
 * Builds an LzFirebaseApi from a SoldelioAppModule and an app taken from a provider. The
 * constructor and the static create only store the two, and each get call hands them to the static
 * provideLzFirebaseApi; nothing is cached.
 */
package com.soldelio.di;

import com.soldelio.lib.SoldelioApp;
import com.soldelio.network.LzFirebaseApi;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SoldelioAppModule_ProvideLzFirebaseApiFactory implements Provider {
  private final SoldelioAppModule module;

  private final Provider lzAppProvider;

  public SoldelioAppModule_ProvideLzFirebaseApiFactory(SoldelioAppModule module,
      Provider lzAppProvider) {
    this.module = module;
    this.lzAppProvider = lzAppProvider;
  }

  @Override
  public LzFirebaseApi get() {
    // The provider is untyped, so its result is cast; anything other than a SoldelioApp fails
    // here with ClassCastException.
    return provideLzFirebaseApi(module, (SoldelioApp) lzAppProvider.get());
  }

  public static SoldelioAppModule_ProvideLzFirebaseApiFactory create(SoldelioAppModule module,
      Provider lzAppProvider) {
    return new SoldelioAppModule_ProvideLzFirebaseApiFactory(module, lzAppProvider);
  }

  public static LzFirebaseApi provideLzFirebaseApi(SoldelioAppModule instance,
      SoldelioApp lzApp) {
    // Any caller that already has a module and an app can use this directly. Dagger's
    // Preconditions throws NullPointerException if the module method returns null, rather than
    // passing null on.
    return (LzFirebaseApi) Preconditions.checkNotNullFromProvides(instance.provideLzFirebaseApi(lzApp));
  }
}

/*
 * Supplies the SoldelioApp by delegating to the module's provideApp each time, with no caching.
 */
package com.soldelio.di;

import com.soldelio.lib.SoldelioApp;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the SoldelioApp from the module, asking the module again on each get().
 */
public final class SoldelioAppModule_ProvideAppFactory implements Provider {
  private final SoldelioAppModule module;

  public SoldelioAppModule_ProvideAppFactory(SoldelioAppModule module) {
    this.module = module;
  }

  @Override
  public SoldelioApp get() {
    return provideApp(module);
  }

  public static SoldelioAppModule_ProvideAppFactory create(SoldelioAppModule module) {
    return new SoldelioAppModule_ProvideAppFactory(module);
  }

  /**
   * Static entry point usable without a factory instance; a null result from the module throws
   * NullPointerException before the cast.
   */
  public static SoldelioApp provideApp(SoldelioAppModule module) {
    return (SoldelioApp) Preconditions.checkNotNullFromProvides(module.provideApp());
  }
}

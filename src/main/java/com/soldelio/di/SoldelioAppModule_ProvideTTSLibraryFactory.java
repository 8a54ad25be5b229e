/*
 * Adapts the module's provideTTSLibrary method to the Provider interface. The get method casts the
 * provider's result to SoldelioApp and passes it, with the stored module, to the static
 * provideTTSLibrary.
 */
package com.soldelio.di;

import com.soldelio.lib.SoldelioApp;
import com.soldelio.lib.tts.TTSLibrary;

import javax.inject.Provider;

/**
 * Supplies a TTSLibrary from the module, fetching a fresh SoldelioApp from the provider on each
 * get call.
 */
public final class SoldelioAppModule_ProvideTTSLibraryFactory implements Provider {
  private final SoldelioAppModule module;

  private final Provider lzAppProvider;

  public SoldelioAppModule_ProvideTTSLibraryFactory(SoldelioAppModule module,
      Provider lzAppProvider) {
    this.module = module;
    this.lzAppProvider = lzAppProvider;
  }

  @Override
  public TTSLibrary get() {
    return provideTTSLibrary(module, (SoldelioApp) lzAppProvider.get());
  }

  public static SoldelioAppModule_ProvideTTSLibraryFactory create(SoldelioAppModule module,
      Provider lzAppProvider) {
    return new SoldelioAppModule_ProvideTTSLibraryFactory(module, lzAppProvider);
  }

  public static TTSLibrary provideTTSLibrary(SoldelioAppModule instance, SoldelioApp lzApp) {
    // The module's result is returned without any null check, so a null TTSLibrary reaches the
    // caller unchanged.
    return instance.provideTTSLibrary(lzApp);
  }
}

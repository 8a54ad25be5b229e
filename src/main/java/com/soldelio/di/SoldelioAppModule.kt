/*
 * Serves the application instance given at construction, along with two values read from it: the
 * API client and the speech engine.
 */
package com.soldelio.di

import com.soldelio.lib.SoldelioApp
import com.soldelio.lib.tts.TTSLibrary
import com.soldelio.network.LzFirebaseApi
import dagger.Module
import dagger.Provides

/**
 * App-wide bindings: the application itself, its API client and its text-to-speech engine.
 */
@Module
class SoldelioAppModule(private val lzApp: SoldelioApp) {

    @Provides
    fun provideApp(): SoldelioApp {
        return lzApp
    }

    @Provides
    fun provideLzFirebaseApi(lzApp: SoldelioApp): LzFirebaseApi {
        return lzApp.api
    }

    /**
     * Null until the exploration service has created the engine.
     */
    @Provides
    fun provideTTSLibrary(lzApp: SoldelioApp): TTSLibrary? {
        // Nothing here is scoped, so each injection reads appTTS anew; an injection made after the
        // engine exists receives it.
        return lzApp.appTTS
    }
}

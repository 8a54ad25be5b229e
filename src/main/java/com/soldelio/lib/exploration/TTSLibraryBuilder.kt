/*
 * Collects the TTS engine package and speech speed, usually from preferences, then creates a
 * TTSLibrary, filling in a default engine when none is set.
 */
package com.soldelio.lib.exploration

import android.content.Context
import android.provider.Settings

import com.soldelio.lib.LzPreferences
import com.soldelio.lib.tts.TTSLibrary
import com.soldelio.lib.tts.TTSLister

class TTSLibraryBuilder() {

    internal var mEnginePackage: String? = null

    /**
     * Stays 0 unless loadFromSharedPreferences is called.
     */
    internal var mSpeed: Float = 0.toFloat()

    /**
     * Uses the system default engine setting. If that is unset, it takes the first listed engine
     * and saves its package and label to preferences. Returns null when neither exists.
     */
    private fun getSystemDefaultTtsEngine(context : Context): String? {
        var engine: String? = Settings.Secure.getString(context.contentResolver,
                Settings.Secure.TTS_DEFAULT_SYNTH)

        if (engine == null) {
            val enginesList = TTSLister(context).getEngines()
            if (!enginesList.isNullOrEmpty()) {
                val soldelioPreferences = LzPreferences(context)
                soldelioPreferences.setTTSEnginePackageName(enginesList[0].name)
                soldelioPreferences.setTTSEngineName(enginesList[0].label)

                engine = enginesList[0].name
            }
        }

        return engine
    }

    fun loadFromSharedPreferences(context : Context) : TTSLibraryBuilder {
        val prefs : LzPreferences = LzPreferences(context)
        this.mEnginePackage = prefs.getTTSEnginePackageName()
        this.mSpeed = prefs.getTTSSpeed()
        return this;
    }

    /**
     * JvmOverloads also gives Java callers a build(context) without a listener; the engine is
     * resolved here only when it is still null.
     */
    @JvmOverloads
    fun build(context : Context, listener : TTSLibrary.TTSInitListener? = null) : TTSLibrary {
        if(mEnginePackage == null){
            mEnginePackage = getSystemDefaultTtsEngine(context)
        }
        return TTSLibrary(mEnginePackage, mSpeed, listener);
    }
}

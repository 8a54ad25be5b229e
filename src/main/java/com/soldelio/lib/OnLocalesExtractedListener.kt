/*
 * Callback reporting the locales a text-to-speech engine supports, or that extraction failed.
 */
package com.soldelio.lib

import android.speech.tts.TextToSpeech
import java.util.Locale

interface OnLocalesExtractedListener {
    fun onLocalesExtracted(engineInfo: TextToSpeech.EngineInfo, locales: Set<Locale>)
    fun onFailed(engineInfo: TextToSpeech.EngineInfo)
}

package com.soldelio.lib.tts

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.TextToSpeech.EngineInfo
import android.speech.tts.TextToSpeech.OnInitListener

import com.soldelio.lib.OnLocalesExtractedListener

class TTSEngineVoicesExtractor(
    private val context: Context,
    private val engineInfo: EngineInfo,
    private val listener: OnLocalesExtractedListener
) : OnInitListener {

    /**
     * Constructing the engine only starts initialization; the outcome arrives later through
     * onInit.
     */
    private val ttsEngine = TextToSpeech(context, this, engineInfo.name)

    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            // availableLanguages is read only after a successful init.
            listener.onLocalesExtracted(engineInfo, ttsEngine.availableLanguages)
        } else {
            listener.onFailed(engineInfo)
        }
        // The engine is only needed for this one query. onInit can run during construction,
        // before the field is assigned.
        (ttsEngine as TextToSpeech?)?.shutdown()
    }
}

package com.soldelio.exploration

import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowTextToSpeech

/**
 * A text-to-speech engine that binds as an installed engine does on a phone: the init listener
 * hears SUCCESS on the main thread once the engine is connected (Robolectric's own shadow never
 * calls it).
 */
@Implements(TextToSpeech::class)
class ReadyTextToSpeech : ShadowTextToSpeech() {
    @Implementation
    override fun initTts(): Int {
        Handler(Looper.getMainLooper()).post { onInitListener?.onInit(TextToSpeech.SUCCESS) }
        return TextToSpeech.SUCCESS
    }
}

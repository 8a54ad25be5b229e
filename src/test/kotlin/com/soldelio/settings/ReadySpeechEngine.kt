package com.soldelio.settings

import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowTextToSpeech

/**
 * The phone's installed speech engine: once bound, the init listener hears SUCCESS on the main
 * thread, as on a device (Robolectric's own shadow never calls it).
 */
@Implements(TextToSpeech::class)
class ReadySpeechEngine : ShadowTextToSpeech() {
    @Implementation
    override fun initTts(): Int {
        Handler(Looper.getMainLooper()).post { onInitListener?.onInit(TextToSpeech.SUCCESS) }
        return TextToSpeech.SUCCESS
    }
}

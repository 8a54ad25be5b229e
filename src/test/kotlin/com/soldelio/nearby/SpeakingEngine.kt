package com.soldelio.nearby

import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowTextToSpeech

/** An installed speech engine as a phone has it: the init listener hears SUCCESS once bound (Robolectric's shadow never calls it). */
@Implements(TextToSpeech::class)
class SpeakingEngine : ShadowTextToSpeech() {
    @Implementation
    override fun initTts(): Int {
        Handler(Looper.getMainLooper()).post { onInitListener?.onInit(TextToSpeech.SUCCESS) }
        return TextToSpeech.SUCCESS
    }
}

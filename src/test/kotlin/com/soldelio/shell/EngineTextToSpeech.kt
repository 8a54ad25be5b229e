package com.soldelio.shell

import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowTextToSpeech

/**
 * The phone's installed speech engine: once bound it tells the app it is ready (SUCCESS on the main
 * thread), which Robolectric's own shadow never does; speech is recorded as the shadow records it.
 */
@Implements(TextToSpeech::class)
class EngineTextToSpeech : ShadowTextToSpeech() {
    @Implementation
    override fun initTts(): Int {
        Handler(Looper.getMainLooper()).post { onInitListener?.onInit(TextToSpeech.SUCCESS) }
        return TextToSpeech.SUCCESS
    }
}

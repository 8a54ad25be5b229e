/*
 * Stands in for the phone's speech engine under Robolectric. As soon as the app creates a
 * TextToSpeech, it is told the engine is ready. The recording of spoken text is inherited
 * unchanged from ShadowTextToSpeech.
 */
package com.soldelio

import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowTextToSpeech

/**
 * The phone's speech engine, which tells the app it is ready once bound (Robolectric's own shadow
 * never does); what is spoken is recorded as the shadow records it. Registered for every test and
 * the start in robolectric.properties.
 */
@Implements(TextToSpeech::class)
class ReadyTextToSpeech : ShadowTextToSpeech() {
    @Implementation
    override fun initTts(): Int {
        // Posting to the main looper means onInit arrives after the constructor returns, and only
        // once that looper runs, for example during settle.
        Handler(Looper.getMainLooper()).post { onInitListener?.onInit(TextToSpeech.SUCCESS) }
        return TextToSpeech.SUCCESS
    }
}

/*
 * Wraps one TextToSpeech.speak request in an RxJava Completable that does nothing until it is
 * subscribed to. The speak call runs on a new thread, and the result is delivered on the Android
 * main thread. A null engine fails at once. A speak call that does not return SUCCESS is repeated
 * until the retries run out, and then the emitter fails with a message describing the engine's
 * state.
 */
package com.soldelio.lib.tts

import android.speech.tts.TextToSpeech

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers

class SpeakAttempt(
    val ttsInstance: TextToSpeech?,
    val mTTSEngineName: String?,
    val ttsPackageName: String?,
    val textToSpeech: String,
    val utteranceId: String,
    val queueMode: Int = TextToSpeech.QUEUE_ADD
) {

    /**
     * Retries recursively: with 10 retries, speak is called at most 11 times, and every path ends
     * in exactly one onComplete or onError.
     */
    private fun attempt(speech: TextToSpeech, emitter: CompletableEmitter, retries: Int) {
        val result = speech.speak(textToSpeech, queueMode, null, utteranceId)
        if (result != TextToSpeech.SUCCESS) {
            // If we have retries left, attempt to speak again
            if (retries > 0) {
                attempt(speech, emitter, retries - 1)
            } else {
                val errorMessage = getErrorMessage(result, speech)
                emitter.onError(Throwable(errorMessage))
            }
        } else {
            emitter.onComplete()
        }
    }

    /**
     * Builds a multi-line diagnostic from this request and the engine's current voice, voices,
     * languages and engines; values that are null print as "null" through %s.
     */
    private fun getErrorMessage(result: Int, ttsInstance: TextToSpeech): String {
        return String.format(
            "TTS speech failed.\nText: %s\nUtteranceId: %s\nEngine name: %s\n" +
                    "Package name: %s\nVoice: %s\nVoice Features: %s\nDefault voice: %s\n" +
                    "Voices: %s\nLanguages: %s\nDefault Engine: %s\nEngines: %s\n" +
                    "Error code: %d\n",
            textToSpeech, utteranceId, mTTSEngineName, ttsPackageName,
            ttsInstance.voice,
            ttsInstance.voice?.features,
            ttsInstance.defaultVoice,
            ttsInstance.voices?.joinToString { it?.name ?: "" },
            ttsInstance.availableLanguages?.joinToString { it?.displayName ?: "" },
            ttsInstance.defaultEngine,
            ttsInstance.engines?.joinToString { it?.name ?: "" },
            result
        )
    }

    /*
    Attempt is made on subscribe.
   */
    fun attempt(): Completable {
        // subscribeOn moves the speak call off the subscriber's thread, and observeOn hands
        // completion or error back to the main thread.
        return Completable.create { emitter ->
            if (ttsInstance == null) {
                emitter.onError(Throwable("TTS failed due to TTS instance being null."))
            } else {
                // If the TTS speak fails, retry up to 10 times.
                attempt(ttsInstance, emitter, 10)
            }
        }.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
    }
}

package com.soldelio.lib

import android.content.Context
import android.provider.Settings
import android.speech.tts.TextToSpeech

import org.jdeferred2.impl.DeferredObject

import com.google.common.base.Preconditions

import org.jdeferred2.Promise

class StandardSpeechMonitorBuilder {
    internal var tts: TextToSpeech
    internal var ttsPackageName: String

    constructor(tts: TextToSpeech, ttsPackageName: String) {
        this.tts = tts
        this.ttsPackageName = ttsPackageName
    }

    /**
     * Resolves with a monitor over the given engine, plus the system default engine when
     * ttsPackageName is a different package.
     */
    fun build(context: Context): Promise<SpeechUsageMonitor, Any, Any> {
        tts = Preconditions.checkNotNull(tts)
        val ttsList = ArrayList<TextToSpeech>()
        ttsList.add(tts)
        val defaultEnginePackage = Settings.Secure.getString(context.contentResolver, "tts_default_synth")
        val deferredSpeechUsageMonitor = DeferredObject<SpeechUsageMonitor, Any, Any>()
        // When the given engine already is the default, a second instance would be polled twice.
        if (ttsPackageName != defaultEnginePackage) {
            ttsList.add(TextToSpeech(context) { it ->
                if (it == TextToSpeech.ERROR && ttsList.size > 1) {
                    // The default engine was appended last, so dropping the last entry removes
                    // exactly the failed one before the monitor copies the list. When the callback
                    // runs before the append, only the given engine is in the list.
                    ttsList.removeAt(ttsList.size - 1)
                }
                // The promise resolves only after the extra engine's init callback, successful or
                // not.
                deferredSpeechUsageMonitor.resolve(SpeechUsageMonitor(ttsList))
            })
        } else {
            deferredSpeechUsageMonitor.resolve(SpeechUsageMonitor(ttsList))
        }

        val promise = deferredSpeechUsageMonitor.promise()
        return promise

    }
}

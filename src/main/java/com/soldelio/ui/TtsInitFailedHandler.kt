/*
 * Forwards a text-to-speech initialisation failure event unchanged to the fragment's
 * onTtsInitFailed handler.
 */
package com.soldelio.ui

import com.soldelio.lib.tts.TTSLibrary

internal class TtsInitFailedHandler(private val fragment: ExplorationFragment) :
    (TTSLibrary.TtsInitFailedEvent) -> Unit {
    override operator fun invoke(event: TTSLibrary.TtsInitFailedEvent) {
        fragment.onTtsInitFailed(event)
    }
}

/*
 * Tells the fragment that text-to-speech is ready; this handler reads nothing from the ready
 * event.
 */
package com.soldelio.ui

import com.soldelio.lib.tts.TTSLibrary

internal class TtsReadyHandler(private val fragment: ExplorationFragment) :
    (TTSLibrary.TtsInitReadyEvent) -> Unit {
    override operator fun invoke(event: TTSLibrary.TtsInitReadyEvent) {
        fragment.onTtsInitReady()
    }
}

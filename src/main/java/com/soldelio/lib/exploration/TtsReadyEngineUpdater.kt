/*
 * Gives the service's announcer the new TTS engine and the speech usage monitor, then shuts down
 * the old TTS.
 */
package com.soldelio.lib.exploration

import com.soldelio.lib.tts.TTSLibrary

class TtsReadyEngineUpdater(
    private val service: ExplorationService,
    private val ttsNotNil: TTSLibrary
) : (Void?) -> Unit {

    override fun invoke(v: Void?) {
        val announcer = service.mAnnouncer
        announcer?.setTtsEngine(ttsNotNil)
        // The !! is evaluated only when an announcer exists, and then it requires a non-null
        // monitor.
        service.mAnnouncer?.setSpeechUsageMonitor(service.speechUsageMonitor!!)

        service.oldTts?.shutdown()
    }

}

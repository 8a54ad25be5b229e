/*
 * Speaks the "exploration paused" string through text-to-speech and ignores its argument.
 */
package com.soldelio.ui

import com.soldelio.R
import com.soldelio.lib.tts.TTSLibrary

internal class ExplorationPausedSpeaker(
    private val tts: TTSLibrary?, private val fragment: ExplorationFragment
) : (Void?) -> Unit {
    override operator fun invoke(void: Void?) {
        // Stops current speech first so the message starts at once; does nothing when tts is null.
        tts?.stopSpeakMe()
        tts?.speakMe(fragment.getString(R.string.exploration_paused))
    }
}

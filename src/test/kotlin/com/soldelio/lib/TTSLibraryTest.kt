/*
 * Checks that two texts given to TTSLibrary back to back each call their own completion callback,
 * in whichever order they are spoken, and that the library stops reporting speech afterwards.
 * runUntil lets the library's background thread work while the test runs the main looper.
 */
package com.soldelio.lib

import android.os.Looper
import com.soldelio.lib.tts.TTSLibrary
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TTSLibraryTest {

    /** Runs the main thread until [done], giving the library's background thread time between rounds. */
    private fun runUntil(done: () -> Boolean) {
        // At most 200 rounds of about 20 ms each. It returns without failing if done never holds,
        // so the assertions after it report the failure.
        repeat(200) {
            if (done()) return
            // idle runs what is due on the main looper without moving its clock.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun twoTextsSpokenOneAfterTheOtherEachTellTheirCallerWhenDone() {
        val tts = TTSLibrary(null, 1f, null)
        tts.init(RuntimeEnvironment.getApplication())
        var ready = false
        tts.ttsInitReadyEvent.subscribe { ready = true }
        // Texts are given only after the engine reports it is ready.
        runUntil { ready }

        val done = mutableListOf<String>()
        tts.speakMe("Museo del Mar", true) { done += "first" }
        tts.speakMe("Lift", true) { done += "second" }
        // Waiting for isSpeaking too keeps the final check from seeing a speaking state that has
        // not yet cleared.
        runUntil { done.size == 2 && tts.isSpeaking.value == false }
        // Both texts start through the library's background scheduler, so either may be spoken first.
        assertEquals(listOf("first", "second"), done.sorted())
        assertFalse(tts.isSpeaking.value!!)
    }
}

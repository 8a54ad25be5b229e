/*
 * Tests SpeechUsageMonitor against an engine whose isSpeaking the test sets by hand. A recorder
 * writes down each state the monitor reports. Each poll moves the main looper's clock on, so the
 * monitor's checks run. The tests cover reporting only changes, replaying the last state to a
 * listener added late, stopping once no listener is left, and carrying on when a listener arrives
 * before that stop has run.
 */
package com.soldelio.lib

import android.os.Looper
import android.speech.tts.TextToSpeech
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SpeechUsageMonitorTest {

    /**
     * The null listener means no init callback; only isSpeaking matters here.
     */
    private class Engine : TextToSpeech(RuntimeEnvironment.getApplication(), null) {
        var speaking = false
        override fun isSpeaking() = speaking
    }

    private class Recorder : SpeechUsageMonitor.SpeechUsageListener {
        val events = mutableListOf<String>()
        override fun onSpeaking() { events += "speaking" }
        override fun onNotSpeaking() { events += "silent" }
        override fun onError() { events += "error" }
    }

    /**
     * With 0, only tasks already due run and the clock does not move.
     */
    private fun poll(ms: Long = 200) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun reportsOnlyChangesAndInterruptsTheWaitingThreadWhenSpeechStarts() {
        val engine = Engine()
        val monitor = SpeechUsageMonitor(listOf(engine))
        val recorder = Recorder()
        // The thread is never started; only its interrupt flag is checked.
        val waiting = Thread { }
        monitor.addSpeechUsageListener(recorder)
        monitor.addSpeechUsageListener(InterruptOnSpeakSpeechUsageListener(waiting))
        poll(0)
        // Two more polls of 200 ms with the engine still silent must not add a second "silent":
        // repeats are not reported.
        poll()
        poll()
        assertEquals(listOf("silent"), recorder.events)
        assertFalse(waiting.isInterrupted)

        engine.speaking = true
        poll()
        assertEquals(listOf("silent", "speaking"), recorder.events)
        // The interrupting listener acts only when speech starts, as the earlier check, made while
        // silent, shows.
        assertTrue(waiting.isInterrupted)

        engine.speaking = false
        poll()
        assertEquals(listOf("silent", "speaking", "silent"), recorder.events)
    }

    @Test
    fun aLateListenerGetsTheLastStatusReplayedAndRemovalStopsPolling() {
        val engine = Engine()
        val monitor = SpeechUsageMonitor(listOf(engine))
        val first = Recorder()
        monitor.addSpeechUsageListener(first)
        poll(0)
        val late = Recorder()
        monitor.addSpeechUsageListener(late)
        // The replay comes during addSpeechUsageListener itself, without any poll.
        assertEquals(listOf("silent"), late.events)

        monitor.removeSpeechUsageListener(first)
        monitor.removeSpeechUsageListener(late)
        poll(0)
        engine.speaking = true
        // A full second of polling after the last listener left adds nothing, although the engine
        // is now speaking.
        poll(1000)
        assertEquals(listOf("silent"), first.events)
    }

    @Test
    fun aListenerAddedWhileTheLastOneIsRemovedKeepsBeingTold() {
        val engine = Engine()
        val monitor = SpeechUsageMonitor(listOf(engine))
        val first = Recorder()
        monitor.addSpeechUsageListener(first)
        poll(0)
        monitor.removeSpeechUsageListener(first)
        // The removal runs and queues the stop; a new listener comes before the stop runs.
        shadowOf(Looper.getMainLooper()).runOneTask()
        val next = Recorder()
        monitor.addSpeechUsageListener(next)
        poll(0)
        engine.speaking = true
        poll(400)
        // Hearing the later change shows the polling stayed on after the queued stop ran.
        assertEquals(listOf("silent", "speaking"), next.events)
    }
}

/*
 * Interrupts the given thread whenever onSpeaking fires; onError and onNotSpeaking do nothing.
 */
package com.soldelio.lib

class InterruptOnSpeakSpeechUsageListener(private val thread: Thread) :
    SpeechUsageMonitor.SpeechUsageListener {
    override fun onSpeaking() {
        thread.interrupt()
    }

    override fun onError() {}
    override fun onNotSpeaking() {}
}

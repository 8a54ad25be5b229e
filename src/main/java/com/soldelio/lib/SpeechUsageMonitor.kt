/*
 * Polls a set of TextToSpeech engines every 200 ms on a Handler and tells registered listeners
 * when the combined speaking state changes. Adding a listener starts polling and replays the last
 * dispatched status to that listener. Removing the last listener posts a stop that clears the
 * handler queue. Each listener has a record of the last status it got, so a poll only calls
 * listeners whose status differs. Status codes are the ListenerInfoStatus constants: 0 speaking, 1
 * not speaking, 2 error.
 */
package com.soldelio.lib

import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech

import java.util.Collections
import java.util.HashMap

import timber.log.Timber

class SpeechUsageMonitor(ttsCollection: Collection<TextToSpeech>) {
    val ttsList: List<TextToSpeech>

    interface SpeechUsageListener {
        fun onSpeaking()
        fun onNotSpeaking()
        fun onError()
    }

    init {
        ttsList = ArrayList(ttsCollection)
    }

    private var mActiveMonitoringRunning = false
    /**
     * Bound to the constructing thread's looper, or to the main looper if that thread has none;
     * every poll and every posted removal runs on this thread.
     */
    private val mHandler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    /**
     * A value of -1 means nothing has been dispatched yet, so addSpeechUsageListener skips the
     * replay.
     */
    private var lastDispatchedStatus = -1

    private class ListenerInfoStatus internal constructor() {
        var lastAnnouncement: Int = -1

        companion object {
            val SPEAKING = 0
            val NOT_SPEAKING = 1
            val ANN_ERROR = 2
        }
    }

    private val listeners = Collections.synchronizedMap(HashMap<SpeechUsageListener, ListenerInfoStatus>())

    @Synchronized
    private fun notifyStatusToListeners(status: Int) {
        val it = listeners.entries.iterator()
        synchronized(listeners) {
            while (it.hasNext()) {
                val pairs = it.next()
                // For example, a listener whose last status is SPEAKING (0) gets no call while
                // polls keep returning 0. It is called only when a poll returns 1 or 2.
                if (pairs.value.lastAnnouncement != status) {
                    dispatchStatusToListener(status, pairs.key)
                    pairs.value.lastAnnouncement = status
                }
            }
        }
        lastDispatchedStatus = status
    }

    private fun dispatchStatusToListener(status: Int, listener: SpeechUsageListener) {
        when (status) {
            ListenerInfoStatus.ANN_ERROR -> listener.onError()
            ListenerInfoStatus.NOT_SPEAKING -> listener.onNotSpeaking()
            ListenerInfoStatus.SPEAKING -> listener.onSpeaking()
            else -> throw IllegalArgumentException("Status $status is not valid.")
        }
    }

    /**
     * Reschedules itself after each poll. An IllegalStateException reports ANN_ERROR and skips
     * postDelayed, so no further poll is scheduled.
     */
    internal var monitorRunnable: Runnable = object : Runnable {
        override fun run() {
            try {
                // Passing false makes a failing engine check count as not speaking.
                if(isSpeaking(false)) {
                    notifyStatusToListeners(ListenerInfoStatus.SPEAKING)
                } else {
                    notifyStatusToListeners(ListenerInfoStatus.NOT_SPEAKING)
                }
                mHandler.postDelayed(this, MONITOR_RATE.toLong())
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                notifyStatusToListeners(ListenerInfoStatus.ANN_ERROR)
            }
        }
    }

    @Synchronized
    private fun startMonitoring() {
        // The flag stops a second listener from starting a second, parallel polling chain.
        if (!mActiveMonitoringRunning) {
            mHandler.post(monitorRunnable)
            mActiveMonitoringRunning = true
        }
    }

    @Synchronized
    private fun stopMonitoring() {
        // Clearing is posted so it runs on the handler thread after any already queued poll, and
        // unless a listener was added meanwhile, it drops every pending callback, not only the monitor.
        mHandler.post { 
            synchronized(this@SpeechUsageMonitor) {
                if (listeners.isEmpty()) {
                    mHandler.removeCallbacksAndMessages(null)
                    mActiveMonitoringRunning = false
                }
            }
        }
    }

    @Synchronized
    fun addSpeechUsageListener(listener: SpeechUsageListener) {
        listeners[listener] = ListenerInfoStatus()
        if (lastDispatchedStatus != -1) {
            // dispatch last'd status to this listener.
            dispatchStatusToListener(lastDispatchedStatus, listener)
        }
        startMonitoring()
    }

    /**
     * ORs the speaking state of every engine, so one busy engine makes the result true and an
     * empty list gives false. If any engine throws, the loop stops and optValue is returned
     * instead of a partial result.
     */
    fun isSpeaking(optValue: Boolean): Boolean {
        try {
            var isSpeaking = false
            for (tts in ttsList) {
                isSpeaking = isSpeaking or tts.isSpeaking
            }
            return isSpeaking
        } catch (ex: Exception) {
        }
        Timber.i("isSpeaking failed for one or more TTS engines")
        return optValue
    }


    @Synchronized
    fun removeSpeechUsageListener(l: SpeechUsageListener) {
        // The removal is posted so it runs on the handler thread, in order with the polls that
        // iterate the listeners there.
        mHandler.post {
            synchronized(this@SpeechUsageMonitor) {
                listeners.remove(l)
                if (listeners.isEmpty()) {
                    stopMonitoring()
                }
            }
        }
    }

    fun shutdown() {
        for (engine in ttsList) {
            engine.shutdown()
        }
    }

    companion object {
        private val MONITOR_RATE = 200
    }
}

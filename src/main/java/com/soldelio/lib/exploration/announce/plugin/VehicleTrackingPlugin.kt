package com.soldelio.lib.exploration.announce.plugin

import android.content.Context
import android.os.Handler
import android.os.SystemClock
import com.fasterxml.jackson.core.type.TypeReference
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.soldelio.data.transport.TransportVehicle
import com.soldelio.lib.SoldelioApp
import com.soldelio.lib.MyConnectionCallback
import com.soldelio.lib.exploration.ExplorationService
import com.soldelio.lib.exploration.announce.VehicleTrackingVoiceAnnouncement
import com.soldelio.lib.parsing.LzObjectMapper
import java.io.IOException
import retrofit2.Call
import retrofit2.Response

class VehicleTrackingPlugin(context: Context, private val trackedVehicle: TransportVehicle, private val listener: TrackingProgressListener?): AnnouncerPlugin() {

    /**
     * The context must be an ExplorationService, or this cast throws when the plugin is
     * constructed.
     */
    private val explorationService = context as ExplorationService
    private var completionCondition: VehicleTrackingCompletionCondition = AccuratelyClose()
    /** For handling [TrackingProgressListener] callbacks */
    private val mHandler = Handler()
    // For tracking progress
    private var mFinishedTracking = false
    private var lastAnnouncedDistance = 0.0
    private var isActive = false
    /** Requests the tracked vehicle's current state; its distance is handled by [TrackingVehiclePluginCallback] */
    val runnable = Runnable {
        val service = explorationService.application as SoldelioApp
        val call = service.api.getVehicle(trackedVehicle.vehicleId)
        // Checked when the runnable runs, so a request already posted before tracking finished or
        // the plugin was turned off is not sent.
        if (!mFinishedTracking && isActive) {
            val callback = TrackingVehiclePluginCallback()

            explorationService.getConnectionsManager()?.enqueue(call, callback)
        }
    }
    private var lastAnnouncementTime: Long = 0 // for timed repetitions

    companion object {
        // The distance boundaries at which announcements are issued, loaded from the remote config
        private var boundariesImperial: List<Double>? = null
        private var boundariesMetric: List<Double>? = null

        private var TRACKING_TIMED_REPETITION_STATIC = config.getLong("tracking_timed_repetition_static")
        private var TRACKING_TIMED_REPETITION_LOW_SPEED = config.getLong("tracking_timed_repetition_low_speed")
        private var TRACKING_TIMED_REPETITION_HIGH_SPEED = config.getLong("tracking_timed_repetition_high_speed")

        /** Turns raw JSON from the remote config under [remoteConfigKey] into a [List] of [Double]s */
        private fun loadBoundaryList(remoteConfigKey: String): List<Double>? {
            val json = config.getString(remoteConfigKey).replace("``", "\"")
            return try { LzObjectMapper.instance.readValue<List<Double>>(json, object : TypeReference<List<Double>>() {}) } catch (e: IOException) { null }
        }

        val config: FirebaseRemoteConfig
            get() = FirebaseRemoteConfig.getInstance()
    }

    private fun announceWithDistance(distance: Double) {
        // Sending new announcement
        announcer?.addAnnouncement(VehicleTrackingVoiceAnnouncement(distance, trackedVehicle))
            ?.let {
                // Saving the distance and the time when the last announcement was sent
                lastAnnouncedDistance = distance
                lastAnnouncementTime = SystemClock.elapsedRealtime()
        }
    }

    private fun onNewDistance(distance: Double) {
        // Don't do anything if tracking was finished or the plugin is off
        if (mFinishedTracking || !isActive) return
        // The first distance after turnOn is announced without a completion check, then polling is
        // scheduled.
        if (lastAnnouncedDistance == -1.0) {
            lastAnnouncedDistance = distance
            announceWithDistance(distance)
            val interval = getNextInterval(distance)
            // Each handled distance, or failed request, schedules one further request; the chain
            // stops only when the completion condition is met or the plugin is turned off.
            mHandler.postDelayed(runnable, interval)
            return
        }

        // If the tracking should be done, do it
        if (completionCondition.isTrackingFinished(distance, trackedVehicle)) {
            // Noting that the vehicle has been tracked
            announcer?.addAnnouncement(VehicleTrackingVoiceAnnouncement(0.0, trackedVehicle))
            mHandler.post {
                // Informing the caller about the successful tracking progress
                listener?.onTrackingSuccess()
            }
            mFinishedTracking = true
            return
        } else {
            // Unlike the place plugin, every polled distance is announced, with no boundary or
            // timer filtering.
            announceWithDistance(distance)

            // based on the distance, set up an interval to the next announcement
            val interval = getNextInterval(distance)

            // post to handler
            mHandler.postDelayed(runnable, interval)
        }
    }

    private fun startAnnouncements() {
        // Uses the distance already on the vehicle passed in, so the first announcement needs no
        // network request.
        onNewDistance(trackedVehicle.distance)
    }

    override fun turnOn() {
        // Reset the counter so that the initial announcement will be issued
        lastAnnouncementTime = 0
        lastAnnouncedDistance = -1.0
        mHandler.removeCallbacks(runnable)
        isActive = true

        // Runs before super.turnOn(); announceWithDistance only records the distance when
        // announcer is non-null and accepts the announcement.
        startAnnouncements()
        super.turnOn()
    }

    override fun turnOff() {
        isActive = false
        mHandler.removeCallbacks(runnable)
        super.turnOff()
    }

    /** Returns the interval in milliseconds */
    private fun getNextInterval(distance: Double): Long {
        val ms: Long = when {
            // Example: 1200 waits 20 s, 600 waits 15 s, 300 waits 10 s, and anything at or below
            // 200 waits 5 s.
            distance > 1000 -> {
                20 * 1000
            }
            distance > 500 -> {
                15 * 1000
            }
            distance > 200 -> {
                10 * 1000
            }
            distance > 150 -> {
                5 * 1000
            }
            else -> {
                5 * 1000
            }
        }
        return ms
    }

    /**
     * A [VehicleTrackingCompletionCondition] that finishes the tracking once the vehicle's distance
     * drops below 2.
     */
    class AccuratelyClose: VehicleTrackingCompletionCondition {

        override fun isTrackingFinished(distance: Double, trackedVehicle: TransportVehicle): Boolean {
            // Finishes strictly below 2, in whatever unit TransportVehicle.distance uses.
            return distance < 2
        }
    }

    /**
     * An interface laying out what minimum conditions have to be satisfied for the plugin to consider
     * that the last distance was close enough for the vehicle to be considered as having arrived.
     */
    interface VehicleTrackingCompletionCondition {
        /** Returns `true` if the tracking should finish */
        fun isTrackingFinished(distance: Double, trackedVehicle: TransportVehicle): Boolean
    }

    /**
     * An interface for handling the process of tracking a particular [TransportVehicle]
     */
    interface TrackingProgressListener {

        /**
         * Invoked when the [VehicleTrackingCompletionCondition] in use is met
         */
        fun onTrackingSuccess()
    }

    inner class TrackingVehiclePluginCallback: MyConnectionCallback<TransportVehicle>() {

        override fun onSuccess(call: Call<TransportVehicle>, response: Response<TransportVehicle>) {
            super.onSuccess(call, response)

            // A response without a body counts as a failed request.
            response.body()?.let {
                val distance = it.distance
                onNewDistance(distance)
            } ?: onNotSuccess(call)
        }

        override fun onNotSuccess(call: Call<TransportVehicle>) {
            super.onNotSuccess(call)
            // The request is tried again after the last interval, so tracking goes on; the
            // runnable sends nothing once tracking has finished or the plugin is off.
            mHandler.postDelayed(runnable, getNextInterval(lastAnnouncedDistance))
        }
    }
}

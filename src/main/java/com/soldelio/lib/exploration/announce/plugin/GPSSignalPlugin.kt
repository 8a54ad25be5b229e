/*
 * Voices a warning when location accuracy turns coarse and a notice when it becomes fine again,
 * each only after the change has held for 30 seconds. Each update compares accuracy with two
 * remote-config thresholds and either posts or cancels one delayed runnable on the handler. The
 * runnable speaks the message and flips lastAnnouncedIsCoarse, so the two messages alternate.
 */
package com.soldelio.lib.exploration.announce.plugin

import android.content.res.Resources
import android.location.Location
import android.os.Handler
import androidx.annotation.StringRes
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.soldelio.R
import com.soldelio.lib.exploration.announce.SimpleMessageVoiceAnnouncement

class GPSSignalPlugin(private val resources: Resources) : AnnouncerPlugin() {
    private val handler = Handler()

    /**
     * False means the last state voiced, or assumed at turnOn, is fine accuracy.
     */
    private var lastAnnouncedIsCoarse: Boolean = false
    private var postedRunnable: Boolean = false

    internal var locationAccuracyAnnouncementRunnable: Runnable = Runnable {
        // Starting from fine, a sustained coarse fix makes this pick the network warning, after
        // which the flag flips to true.
        @StringRes val message: Int = if (lastAnnouncedIsCoarse) R.string.gps_signal_found else R.string.network_locations_warning
        val messageStr = resources.getString(message)
        val vc = SimpleMessageVoiceAnnouncement(messageStr)
        val announcer = getAnnouncer()
        announcer?.addAnnouncement(vc)

        postedRunnable = false
        lastAnnouncedIsCoarse = !lastAnnouncedIsCoarse
    }

    override fun onLocationUpdated(location: Location) {
        val accuracyThreshold = FirebaseRemoteConfig.getInstance().getDouble("coarse_location_accuracy_threshold_warning")
        val fineAccuracyThreshold = FirebaseRemoteConfig.getInstance().getDouble("fine_location_accuracy_threshold_warning")

        val worseThanThreshold = location.accuracy > accuracyThreshold
        // Accuracy is a radius in metres, so larger is worse; with thresholds 50 and 20, a 35 m
        // fix meets neither condition and leaves any pending runnable as it is.
        val betterThanFineThreshold = location.accuracy < fineAccuracyThreshold
        // Schedule an announcement when the accuracy moves past the threshold opposite to the last announced state,
        // and cancel it if the accuracy moves back before it runs.
        if (!postedRunnable) {
            if (lastAnnouncedIsCoarse && betterThanFineThreshold || !lastAnnouncedIsCoarse && worseThanThreshold) {
                handler.postDelayed(locationAccuracyAnnouncementRunnable, 30000)
                postedRunnable = true
            }
        } else {
            if (lastAnnouncedIsCoarse && worseThanThreshold || !lastAnnouncedIsCoarse && betterThanFineThreshold) {
                handler.removeCallbacks(locationAccuracyAnnouncementRunnable)
                postedRunnable = false
            }
        }
    }

    override fun turnOff() {
        super.turnOff()
        // Drops any pending announcement; postedRunnable is reset by init on the next turnOn.
        handler.removeCallbacksAndMessages(null)
    }

    override fun turnOn() {
        super.turnOn()
        init()
    }

    private fun init() {
        postedRunnable = false
        lastAnnouncedIsCoarse = false
    }
}

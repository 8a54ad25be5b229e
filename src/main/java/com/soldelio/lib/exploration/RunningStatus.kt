/*
 * Exploration state in which the service runs in the foreground, records trip stats and announces
 * what is nearby. Entering it through apply needs a signed-in user, and leaving it through doStop
 * moves the service to StoppedStatus. A single shared instance comes from getInstance.
 */
package com.soldelio.lib.exploration

import android.app.Notification
import android.content.Intent
import android.graphics.Color

import androidx.core.app.NotificationCompat

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.soldelio.R
import com.soldelio.data.place.Place
import com.soldelio.data.web.MessagePoint
import com.soldelio.lib.Checkpoints
import com.soldelio.lib.ExplorationStatsFirebaseSaver
import com.soldelio.lib.TripStats
import com.soldelio.ui.MainActivity

open class RunningStatus protected constructor() : ExplorationStatus() {

    /**
     * Persistent notification; tapping it opens MainActivity through an intent tagged EXPLORATION.
     */
    private fun getForegroundNotification(es: ExplorationService): Notification {
        val pi = MainActivity.makePendingIntentFor(es, "EXPLORATION");
        return NotificationCompat.Builder(es, es.channelId)
                .setSmallIcon(R.drawable.lz_icon_status_bar)
                .setColor(Color.RED)
                .setContentTitle(es.getString(R.string.notification_exploring))
                .setContentText(es.getString(R.string.notification_tap_to_open))
                .setTicker(es.getString(R.string.notification_starting_exploration))
                .setGroup("soldelio_notifications")
                .setContentIntent(pi)
                .build()
    }


    override fun apply(es: ExplorationService): Boolean {
        ExplorationService.setExplorationStarted(true)
        val analytics = FirebaseAnalytics.getInstance(es)
        val user = FirebaseAuth.getInstance().currentUser
        // Without a signed-in user there is no uid for saving stats, so apply reports failure
        // before it touches location or the notification.
        if (user == null) {
            return false
        }
        val userId: String = user.uid
        val checkpoints = Checkpoints()
        val saver = ExplorationStatsFirebaseSaver(userId, checkpoints, analytics)
        // Trip stats are saved per user through the Firebase saver and are in place before
        // location updates start.
        es.mTripStats = TripStats(saver)
        es.startLocationUpdates()
        // The service is promoted to the foreground with notification id 1, then started as a
        // service so it keeps running without a bound client.
        es.startForeground(1, getForegroundNotification(es))
        es.startService(Intent(es, ExplorationService::class.java))

        if (es.mAnnouncer != null) {
            es.mAnnouncer!!.startProcessingMessages()
        }
        return true
    }

    override fun doStop(es: ExplorationService) {
        super.doStop(es)
        es.setStatus(StoppedStatus.getInstance())
    }

    /**
     * Announces the most recently added announceable. A place is announced directly, and a message
     * point is announced through its place when it has one, otherwise as itself. Anything else, or
     * an empty list, falls back to the generic exploring text.
     */
    override fun getMainAnnouncement(es: ExplorationService): Announcement {
        val announceables = es.getAnnounceables()
        return if (!announceables.isEmpty()) {
            when (val announceable = announceables[announceables.size - 1]) {
                is Place -> PlaceAnnouncement(announceable)
                is MessagePoint ->
                    if (announceable.place != null) {
                        PlaceAnnouncement(announceable.place!!)
                    } else {
                        MessagePointAnnouncement(announceable)
                    }
                else -> {
                    GenericAnnouncement(es.getString(R.string.notification_exploring),
                            R.drawable.isotipo)
                }
            }
        } else {
            GenericAnnouncement(es.getString(R.string.notification_exploring),
                    R.drawable.isotipo)
        }
    }

    companion object {
        /**
         * Created lazily on the first getInstance call and shared afterwards.
         */
        private var _instance: RunningStatus? = null
        fun getInstance(): RunningStatus {
            if (null == _instance) {
                _instance = RunningStatus()
            }
            return _instance!!
        }
    }
}

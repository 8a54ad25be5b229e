/*
 * A single shared exploration status for when location is turned off. Applying it marks
 * exploration as started, stops place announcements and shows a red foreground notification that
 * opens MainActivity. Unlike the permission statuses, it has no bus handler, so only a connection
 * status that is not waiting moves it back to the RunningStatus instance. Leaving it restarts
 * announcements.
 */
package com.soldelio.lib.exploration

import android.app.Notification
import android.graphics.Color
import androidx.core.app.NotificationCompat
import com.soldelio.R
import com.soldelio.network.ConnectionsManager
import com.soldelio.ui.MainActivity

class NoLocationStatus private constructor() : RunningStatus() {
    private fun getForegroundNotification(explorationService: ExplorationService): Notification {
        val mainActivityIntent = MainActivity.makePendingIntentFor(explorationService, "EXPLORATION")
        return NotificationCompat.Builder(explorationService, explorationService.channelId)
                .setSmallIcon(R.drawable.lz_icon_status_bar)
                .setColor(Color.RED)
                .setContentTitle(explorationService.getString(R.string.notification_exploring_no_location))
                .setContentText(explorationService.getString(R.string.notification_tap_to_open))
                .setTicker(explorationService.getString(R.string.notification_exploring_no_location))
                .setGroup("soldelio_notifications")
                .setContentIntent(mainActivityIntent)
                .build()
    }

    override fun apply(explorationService: ExplorationService): Boolean {
        ExplorationService.setExplorationStarted(true)
        explorationService.stopAnnouncingExplorationPlaces()
        // Shares notification id 1 with the other statuses, so the previous exploration
        // notification is replaced.
        explorationService.startForeground(1, getForegroundNotification(explorationService))
        return true
    }

    override fun getMainAnnouncement(explorationService: ExplorationService): Announcement {
        val text = explorationService.getString(R.string.error_location_disabled)
        return GenericAnnouncement(text, R.drawable.isotipo_gris)
    }

    override fun onConnectionStatusChanged(explorationService: ExplorationService, connectionStatus: ConnectionsManager.ConnectionStatus) {
           // Only a status that is not waiting for a connection triggers the return to running.
           if (!connectionStatus.isWaitingConnection) {
              explorationService.setStatus(RunningStatus.getInstance())
           }
    }

    override fun onRemoveStatus(explorationService: ExplorationService) {
        // Calls the base cleanup first, then resumes the announcements that apply stopped.
        super.onRemoveStatus(explorationService)
        explorationService.startAnnouncingExplorationPlaces()
    }

    companion object {
        private var instance: NoLocationStatus? = null
        /**
         * Built lazily on the first call and then reused.
         */
        fun getInstance(): NoLocationStatus {
            if (instance == null) instance = NoLocationStatus()
            return instance as NoLocationStatus
        }
    }
}

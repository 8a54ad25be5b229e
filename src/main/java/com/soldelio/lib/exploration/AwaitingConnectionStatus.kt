/*
 * Keeps the exploration service in a waiting state while it has no Internet connection:
 * announcements and location updates stop, a red no-connection foreground notification is shown
 * with a toast, and removing the status restarts announcements. A connection change that is no
 * longer waiting switches the service back to the regular running status. One instance is created
 * lazily and shared.
 */
package com.soldelio.lib.exploration

import android.app.Notification
import android.app.PendingIntent
import android.graphics.Color
import android.widget.Toast
import androidx.core.app.NotificationCompat
import com.soldelio.R
import com.soldelio.network.ConnectionsManager
import com.soldelio.ui.MainActivity

/**
 * Status used while the device cannot connect to the Internet.
 *
 */
class AwaitingConnectionStatus private constructor() : RunningStatus() {

    /**
     * Builds the foreground notification shown while waiting for a connection.
     * @return The "no connection" notification.
     */
    private fun getForegroundNotification(explorationService: ExplorationService): Notification {
        // Tapping the notification opens the main activity through a pending intent tagged
        // EXPLORATION.
        val intent: PendingIntent =
            MainActivity.makePendingIntentFor(explorationService, "EXPLORATION")
        return NotificationCompat.Builder(explorationService, explorationService.channelId)
            .setSmallIcon(R.drawable.lz_icon_status_bar)
            .setColor(Color.RED)
            .setContentTitle(
                explorationService.getString(R.string.notification_exploring_no_connection)
            )
            .setContentText(explorationService.getString(R.string.notification_tap_to_open))
            .setTicker(explorationService.getString(R.string.notification_exploring_no_connection))
            .setGroup("soldelio_notifications")
            .setContentIntent(intent)
            .build()
    }

    /**
     * Stops announcements and location updates and shows the no-connection
     * notification.
     * @return Always true.
     */
    override fun apply(explorationService: ExplorationService): Boolean {
        // Exploration is still flagged as started; only announcements and location updates are
        // paused.
        ExplorationService.setExplorationStarted(true)
        explorationService.stopAnnouncingExplorationPlaces()
        explorationService.stopLocationUpdates()
        // Uses foreground id 1, so this notification replaces any foreground notification the
        // service posted under that id.
        explorationService.startForeground(1, getForegroundNotification(explorationService))
        Toast.makeText(explorationService, R.string.error_no_internet, Toast.LENGTH_SHORT).show()
        return true
    }

    /**
     * While waiting, the main message is the connection-lost string.
     */
    override fun getMainAnnouncement(explorationService: ExplorationService): Announcement {
        return GenericAnnouncement(
            explorationService.getString(R.string.error_connection_lost),
            R.drawable.isotipo_gris
        )
    }

    override fun onConnectionStatusChanged(
        explorationService: ExplorationService,
        connectionStatus: ConnectionsManager.ConnectionStatus
    ) {
        // Any status that is not waiting for a connection hands control to the running status
        // singleton.
        if (!connectionStatus.isWaitingConnection) {
            explorationService.setStatus(RunningStatus.getInstance())
        }
    }

    /**
     * Undoes the announcement stop from apply; location updates are not restarted here.
     */
    override fun onRemoveStatus(explorationService: ExplorationService) {
        explorationService.startAnnouncingExplorationPlaces()
    }

    companion object {

        /**
         * Singleton.
         */
        private var instance: AwaitingConnectionStatus? = null

        /**
         * Gets the singleton instance.
         * @return The singleton instance.
         */
        fun getInstance(): AwaitingConnectionStatus {
            // Created on the first call and reused afterwards.
            if (instance == null) {
                instance = AwaitingConnectionStatus()
            }
            return instance!!
        }
    }
}

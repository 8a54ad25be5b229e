/*
 * A single shared exploration status used when location permission is missing. Applying it marks
 * exploration as started, logs the missing permission, halts place announcements and puts up a red
 * foreground notification that opens MainActivity. It switches to the RunningStatus instance when
 * the location-granted event comes over the Otto bus, or when the connection status stops waiting.
 * Removing it resumes announcements.
 */
package com.soldelio.lib.exploration

import android.app.Notification
import android.graphics.Color
import androidx.core.app.NotificationCompat
import com.soldelio.R
import com.soldelio.network.ConnectionsManager
import com.soldelio.ui.MainActivity
import com.squareup.otto.Subscribe
import timber.log.Timber

class NoLocationPermissionStatus private constructor() : RunningStatus(){

    private fun getForegroundNotification(explorationService: ExplorationService): Notification {
        val mainActivityIntent = MainActivity.makePendingIntentFor(explorationService, "EXPLORATION")
        return NotificationCompat.Builder(explorationService, explorationService.channelId)
                .setSmallIcon(R.drawable.lz_icon_status_bar)
                .setColor(Color.RED)
                .setContentTitle(explorationService.getString(R.string.notification_exploring_no_location_permission))
                .setContentText(explorationService.getString(R.string.notification_tap_to_open))
                .setTicker(explorationService.getString(R.string.notification_exploring_no_location_permission))
                .setGroup("soldelio_notifications")
                .setContentIntent(mainActivityIntent)
                .build()
    }

    override fun apply(explorationService: ExplorationService): Boolean {

        ExplorationService.setExplorationStarted(true)
        Timber.e( "Permission for location has not been granted")
        explorationService.stopAnnouncingExplorationPlaces()

        // This reuses notification id 1, like the other statuses here, so changing status swaps
        // the notification rather than stacking another.
        explorationService.startForeground(1, getForegroundNotification(explorationService))


        return true
    }

    override fun getMainAnnouncement(explorationService: ExplorationService): Announcement {
        val text = explorationService.getString(R.string.error_location_permission_not_granted)
        return GenericAnnouncement(text, R.drawable.isotipo_gris)
    }

    override fun onConnectionStatusChanged(
            explorationService: ExplorationService,
            connectionStatus: ConnectionsManager.ConnectionStatus
    ) {
        // A status still waiting for a connection keeps this one, and anything else returns to
        // running.
        if (!connectionStatus.isWaitingConnection) {
            explorationService.setStatus(RunningStatus.getInstance())
        }
    }


    /**
     * This handler fires only while the instance is registered with the Otto bus.
     */
    @Subscribe
    fun onLocationGranted(e: ExplorationService.LocationPermissionGrantedExplorationEvent){
        e.explorationService.setStatus(RunningStatus.getInstance())
    }

    override fun onRemoveStatus(explorationService: ExplorationService) {
        // Base cleanup runs before announcements are resumed, reversing what apply stopped.
        super.onRemoveStatus(explorationService)
        explorationService.startAnnouncingExplorationPlaces()
    }

    companion object {
        private var instance : NoLocationPermissionStatus? = null
        /**
         * The first call constructs the instance and later calls return that same object.
         */
        fun getInstance() : NoLocationPermissionStatus {
            if (instance == null){
                instance =
                        NoLocationPermissionStatus()
            }
            return instance!!
        }
    }
}

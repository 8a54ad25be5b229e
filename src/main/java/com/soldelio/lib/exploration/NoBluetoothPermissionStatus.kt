/*
 * A single shared exploration status used when bluetooth permission is missing. Applying it marks
 * exploration as started, stops place announcements and shows a red foreground notification that
 * opens MainActivity. It hands over to the RunningStatus instance when the permission-granted
 * event arrives on the Otto bus, or when a connection status that is not waiting for a connection
 * comes in. On removal it restarts announcements.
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

class NoBluetoothPermissionStatus private constructor() : RunningStatus(){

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
        Timber.e( "Permission for bluetooth has not been granted")
        explorationService.stopAnnouncingExplorationPlaces()

        // The other statuses here also use id 1, so switching status replaces the shown
        // notification instead of adding a second one.
        explorationService.startForeground(1, getForegroundNotification(explorationService))


        return true
    }

    override fun getMainAnnouncement(explorationService: ExplorationService): Announcement {
        val text = explorationService.getString(R.string.permission_bluetooth_not_granted)
        return GenericAnnouncement(text, R.drawable.isotipo_gris)
    }

    override fun onConnectionStatusChanged(
            explorationService: ExplorationService,
            connectionStatus: ConnectionsManager.ConnectionStatus
    ) {
        // Any status that is not waiting moves back to running, while a waiting status keeps this
        // one in place.
        if (!connectionStatus.isWaitingConnection) {
            explorationService.setStatus(RunningStatus.getInstance())
        }
    }


    /**
     * Otto delivers this event only while this object is registered on the bus.
     */
    @Subscribe
    fun onPermissionGranted(e: ExplorationService.BluetoothPermissionGrantedExplorationEvent){
        e.explorationService.setStatus(RunningStatus.getInstance())
    }

    override fun onRemoveStatus(explorationService: ExplorationService) {
        // Runs the base cleanup first, then undoes the stop made in apply.
        super.onRemoveStatus(explorationService)
        explorationService.startAnnouncingExplorationPlaces()
    }

    companion object {
        private var instance : NoBluetoothPermissionStatus? = null
        /**
         * The object is created on the first call and the same one is returned afterwards.
         */
        fun getInstance() : NoBluetoothPermissionStatus {
            if (instance == null){
                instance =
                        NoBluetoothPermissionStatus()
            }
            return instance!!
        }
    }
}

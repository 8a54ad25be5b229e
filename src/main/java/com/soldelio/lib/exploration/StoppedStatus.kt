/*
 * Exploration state in which everything is torn down. Starting from it checks location permission
 * and then Bluetooth permission, and moves to the matching permission state or to RunningStatus.
 */
package com.soldelio.lib.exploration

import com.soldelio.R
import com.soldelio.data.place.Place
import com.soldelio.data.web.MessagePoint
import com.soldelio.lib.SoldelioUtils

class StoppedStatus private constructor() : ExplorationStatus() {

    /**
     * Undoes what RunningStatus set up: stops announcements, cancels network requests and location
     * updates, removes the foreground notification and stops the service.
     */
    override fun apply(es: ExplorationService): Boolean {
        ExplorationService.setExplorationStarted(false)
        if( es.mAnnouncer != null){
            es.mAnnouncer!!.stopProcessingMessages()
        }
        es.getConnectionsManager()!!.cancelConnections()
        es.stopLocationUpdates()
        es.stopForeground(true)
        es.stopSelf()
        return true
    }

    override fun doStart(es: ExplorationService) {

        // The checks run in order, so without location permission the Bluetooth check is never
        // reached.
        if (!SoldelioUtils(es).checkLocationPermission()) {
            es.setStatus(NoLocationPermissionStatus.getInstance())
            return;
        }

        if (!SoldelioUtils(es).checkBluetoothPermission()) {
            es.setStatus(NoBluetoothPermissionStatus.getInstance())
            return;
        }

        es.setStatus(RunningStatus.getInstance())
    }



    /**
     * Works like RunningStatus, except that a message point is always announced as itself and the
     * fallback shows the paused text with the grey icon.
     */
    override fun getMainAnnouncement(es: ExplorationService): Announcement {
        val announceables = es.getAnnounceables()
        return if (!announceables.isEmpty()) {
            when (val announceable = announceables[announceables.size - 1]) {
                is Place -> PlaceAnnouncement(announceable)
                is MessagePoint -> MessagePointAnnouncement(announceable)
                else -> {
                    GenericAnnouncement(es.getString(R.string.exploration_paused),
                            R.drawable.isotipo_gris)
                }
            }
        } else {
            GenericAnnouncement(es.getString(R.string.exploration_paused),
                    R.drawable.isotipo_gris)
        }
    }

    companion object {
        private var _instance: StoppedStatus? = null

        fun getInstance(): StoppedStatus {
            if (null == _instance) {
                _instance = StoppedStatus()
            }
            return _instance!!
        }
    }
}

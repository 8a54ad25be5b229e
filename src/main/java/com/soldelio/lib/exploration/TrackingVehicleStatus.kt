/*
 * Runs exploration while a transport vehicle is tracked. apply registers a VehicleTrackingPlugin
 * for the service's tracked vehicle, or switches to the RunningStatus instance when there is none.
 * The plugin's success callback clears the tracked vehicle. doStop pauses the intersection,
 * exploration-place and where-I-am announcements while a vehicle is tracked and sets
 * mAppliedFilters, making the next doStart restart them once. onRemoveStatus detaches the plugin,
 * and one shared instance comes from the companion object.
 */
package com.soldelio.lib.exploration

import com.soldelio.R
import com.soldelio.data.transport.TransportVehicle
import com.soldelio.lib.exploration.announce.plugin.VehicleTrackingPlugin

class TrackingVehicleStatus private constructor(): RunningStatus() {
    /**
     * Assigned in startTracking; reading it before apply has tracked a vehicle throws.
     */
    private lateinit var mTrackingProgressListener: MyTrackingProgressListener
    private var mAppliedFilters: Boolean = false

    private inner class MyTrackingProgressListener(
            var explorationService: ExplorationService
    ) : VehicleTrackingPlugin.TrackingProgressListener {
        /**
         * Called by the plugin when tracking completes; once cleared, the next doStart switches to
         * RunningStatus and getMainAnnouncement shows the generic title.
         */
        override fun onTrackingSuccess() {
            explorationService.setTrackedVehicle(null)
        }
    }

    /**
     * Each call stores a new plugin on the service and adds it to the announcer if one exists;
     * removal happens in onRemoveStatus.
     */
    private fun startTracking(service: ExplorationService, vehicle: TransportVehicle) {
        mTrackingProgressListener = MyTrackingProgressListener(service)
        service.mVehicleTrackingPlugin = VehicleTrackingPlugin(
                service,
                vehicle,
                mTrackingProgressListener
        )
        service.mAnnouncer?.addPlugin(service.mVehicleTrackingPlugin)
    }

    /**
     * Tracking starts synchronously here, so a true result means the plugin was already added when
     * an announcer exists.
     */
    override fun apply(explorationService: ExplorationService): Boolean {
        super.apply(explorationService)
        val trackedVehicle = explorationService.getTrackedVehicle()
        if (trackedVehicle == null) {
            explorationService.setStatus(RunningStatus.getInstance())
            return false
        }
        startTracking(explorationService, trackedVehicle)
        return true
    }

    override fun doStart(explorationService: ExplorationService) {
        if (mAppliedFilters) {
            explorationService.startAnnouncingIntersections()
            explorationService.startAnnouncingExplorationPlaces()
            explorationService.startAnnouncingWhereIAm()
            mAppliedFilters = false
        }
        if (explorationService.getTrackedVehicle() != null) {
            ExplorationService.setExplorationStarted(true)
        } else {
            explorationService.setStatus(RunningStatus.getInstance())
        }
    }

    /**
     * With a vehicle tracked only the announcement streams pause; otherwise RunningStatus.doStop
     * runs.
     */
    override fun doStop(explorationService: ExplorationService) {
        if (explorationService.getTrackedVehicle() != null) {
            explorationService.stopAnnouncingIntersections()
            explorationService.stopAnnouncingExplorationPlaces()
            explorationService.stopAnnouncingWhereIAm()
            mAppliedFilters = true
            ExplorationService.setExplorationStarted(false)
        } else {
            super.doStop(explorationService)
        }
    }

    /**
     * Falls back to the generic exploring title when no vehicle is tracked.
     */
    override fun getMainAnnouncement(explorationService: ExplorationService): Announcement {
        val trackedVehicle = explorationService.getTrackedVehicle()
        if (trackedVehicle == null) {
            val title = explorationService.getString(R.string.notification_exploring)
            return GenericAnnouncement(
                    title = title,
                    drawable = R.drawable.isotipo
            )
        }
        return VehicleAnnouncement(trackedVehicle)
    }

    override fun onRemoveStatus(explorationService: ExplorationService) {
        super.onRemoveStatus(explorationService)
        val mVehicleTrackingPlugin = explorationService.mVehicleTrackingPlugin
        if (mVehicleTrackingPlugin != null) {
            explorationService.mAnnouncer?.removePlugin(mVehicleTrackingPlugin)
        }
    }

    companion object {
        private var _instance: TrackingVehicleStatus? = null
        /**
         * Created on first access and reused, so mAppliedFilters carries over between activations.
         */
        val instance: TrackingVehicleStatus
            get() {
                if (_instance == null) {
                    _instance = TrackingVehicleStatus()
                }
                return _instance!!
            }
    }
}

/*
 * Holds the exploration scope for an accessible place that has its own exploration; OutdoorScope
 * switches to it when a place's hasExploration is true. A single shared instance is reused, and
 * each getInstance call overwrites its scopeInfo and external-places flag. When the announcer is
 * ready, that flag decides whether the outdoor plugins and announcements are added or removed,
 * while message points and focused announcements are always turned on. Entering loads the beacon
 * cache for the parent place in the background, and a stopped exploration status switches the
 * service to NoScope.
 */
package com.soldelio.lib.exploration.scope

import android.content.Context
import android.location.LocationManager
import androidx.fragment.app.FragmentManager
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.exploration.Announcer
import com.soldelio.lib.exploration.BeaconHelper
import com.soldelio.lib.exploration.ExplorationService
import com.soldelio.lib.exploration.ExplorationStatus
import com.soldelio.lib.exploration.StoppedStatus
import com.soldelio.lib.exploration.announce.plugin.PlaceTrackingPlugin
import com.soldelio.ui.ActivateLocationDialogFragment
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OpenAccessiblePlaceScope private constructor(
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : AccessiblePlaceFocusedScope() {

    companion object {
        /**
         * OutdoorScope compares message-point distances against this value with a strict "<", so a
         * point at 3.9 m counts as close and one at 4.0 m does not.
         */
        const val DISTANCE_THRESHOLD_ENTER_M: Double = 4.0

        /**
         * The instance is created once and then reused, so any field not reset in getInstance
         * keeps its value from earlier visits.
         */
        private var instance: OpenAccessiblePlaceScope? = null

        fun getInstance(
            scopeInfo: ExplorationScopeInfo,
            announceExternalPlaces: Boolean?
        ): OpenAccessiblePlaceScope {
            if (instance == null)
                instance = OpenAccessiblePlaceScope()
            // Both values are replaced on every call, so onAnnouncerReady and onEnter read
            // whatever the most recent caller passed.
            instance?.announceExternalPlaces = announceExternalPlaces
            instance?.scopeInfo = scopeInfo
            return instance!!
        }
    }

    private var announceExternalPlaces: Boolean? = null
    override val trackingCondition: PlaceTrackingPlugin.PlaceTrackingCompletionCondition
        get() = PlaceTrackingPlugin.AccuratelyClose()

    override fun isLocationDeviceEnabled(): Boolean {
        val locationManager =
            scopeInfo.service.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // This starts as true, so if isProviderEnabled throws, the scope treats location as on and
        // requestLocationDialogIfNeeded shows no dialog.
        var gpsEnabled = true
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (ex: Exception) {
        }
        return gpsEnabled
    }

    override fun onAnnouncerReady(explorationService: ExplorationService, announcer: Announcer) {
        // A null flag is handled like false, so outdoor announcements run only when the place
        // explicitly sets it to true.
        if (announceExternalPlaces == null || announceExternalPlaces == false) {
            announcer.removePlugin(explorationService.mLocationAcquisitionPlugin)
            announcer.removePlugin(explorationService.mIntersectionLoaderPlugin)
            announcer.removePlugin(explorationService.mWhereIAmPlugin)
            explorationService.stopAnnouncingExplorationPlaces()
            explorationService.stopAnnouncingIntersections()
            explorationService.stopAnnouncingWhereIAm()
        } else {
            announcer.addPlugin(explorationService.mLocationAcquisitionPlugin)
            announcer.addPlugin(explorationService.mIntersectionLoaderPlugin)
            announcer.addPlugin(explorationService.mWhereIAmPlugin)
            explorationService.startAnnouncingExplorationPlaces()
            explorationService.startAnnouncingIntersections()
            explorationService.startAnnouncingWhereIAm()
        }
        val prefs = LzPreferences(explorationService)
        if (prefs.gpsSignalAnnouncementsEnabled)
            // This goes through the service's mAnnouncer rather than the announcer parameter, and
            // the ?. skips the call when that field is null.
            explorationService.mAnnouncer?.addPlugin(explorationService.mGPSSignalPlugin)
        announcer.addPlugin(explorationService.mMessagePointPlugin)
        explorationService.startAnnouncingFocusedExplorationPlaces()
        explorationService.startAnnouncingFocusedNavigation()
    }

    override fun onEnter(explorationService: ExplorationService) {
        super.onEnter(explorationService)
        // The cache loads only when a parent place id is known, and the launched job is not kept,
        // so nothing in this class cancels it.
        scopeInfo.parentPlaceId?.let { parentPlaceId ->
            CoroutineScope(defaultDispatcher).launch {
                BeaconHelper.getInstance()?.loadCache(parentPlaceId)
            }
        }
    }

    override fun onExplorationStatus(status: ExplorationStatus) {
        when (status) {
            is StoppedStatus -> {
                // The switch is posted to the handler, so it runs after this callback returns
                // instead of changing scope inside it.
                handler.post {
                    scopeInfo.service.setExplorationScope(
                        this@OpenAccessiblePlaceScope,
                        NoScope.getInstance(scopeInfo)
                    )
                }
            }
        }
    }

    override fun requestLocationDialogIfNeeded(
        childFragmentManager: FragmentManager,
        force: Boolean
    ): Boolean {
        // When GPS is on this returns false without showing anything; otherwise the result of the
        // dialog's show call is returned.
        if (!isLocationDeviceEnabled()) {
            return ActivateLocationDialogFragment.show(childFragmentManager, force)
        }
        return false
    }
}

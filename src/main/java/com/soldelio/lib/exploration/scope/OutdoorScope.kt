/*
 * Runs outdoor exploration: when the announcer is ready it turns on intersections, exploration
 * places and where-I-am, and turns off message points, focused announcements and scanning. On
 * entry it merges two streams of nearby candidate places. One comes from message points closer
 * than the enter threshold, mapped to their cached parent place. The other comes from the
 * service's nearest accessible place. Each candidate is paired with a closed or an open
 * accessible-place scope depending on hasExploration. Every emission fills scopeInfo with the
 * place's ids and posts a switch to the paired scope. onExit disposes the subscription, and a
 * stopped status switches to NoScope.
 */
package com.soldelio.lib.exploration.scope

import android.content.Context
import android.location.LocationManager
import androidx.fragment.app.FragmentManager
import com.soldelio.lib.FirebaseLoggingHelper
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.cache.LzCache
import com.soldelio.lib.exploration.Announcer
import com.soldelio.lib.exploration.ExplorationService
import com.soldelio.lib.exploration.ExplorationStatus
import com.soldelio.lib.exploration.StoppedStatus
import com.soldelio.lib.exploration.announce.plugin.PlaceTrackingPlugin
import com.soldelio.lib.exploration.scope.OpenAccessiblePlaceScope.Companion.DISTANCE_THRESHOLD_ENTER_M
import com.soldelio.ui.ActivateLocationDialogFragment
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import timber.log.Timber

class OutdoorScope private constructor() : ExplorationScope() {
    companion object {
        private var instance: OutdoorScope? = null
        fun getInstance(
            scopeInfo: ExplorationScopeInfo
        ): OutdoorScope {
            if (instance == null)
                instance = OutdoorScope()
            // Every call replaces scopeInfo on the shared instance, so the latest caller's info is
            // what onEnter reads.
            instance!!.scopeInfo = scopeInfo
            return instance!!
        }

    }

    override val trackingCondition: PlaceTrackingPlugin.PlaceTrackingCompletionCondition
    get() = PlaceTrackingPlugin.AccuratelyClose()
    /**
     * This holds the merged subscription started in onEnter; onExit disposes and clears it so
     * later emissions cannot switch the scope after leaving.
     */
    private var nearbyIndoorPlacesSubscription: Disposable? = null

    override fun isLocationDeviceEnabled(): Boolean {
        val locationManager =
            scopeInfo.service.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // This defaults to true, so a failing provider check is logged and still reported as
        // enabled.
        var gpsEnabled = true
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (ex: Exception) {
            Timber.e(ex)
        }
        return gpsEnabled
    }

    override fun onAnnouncerReady(explorationService: ExplorationService, announcer: Announcer) {
        // The message-point plugin is removed here, and focused navigation, focused places and
        // scanning are stopped further down, so outdoor mode keeps only the general announcements.
        announcer.removePlugin(explorationService.mMessagePointPlugin)
        announcer.addPlugin(explorationService.mIntersectionLoaderPlugin)
        if (LzPreferences(explorationService).gpsSignalAnnouncementsEnabled)
            announcer.addPlugin(explorationService.mGPSSignalPlugin)
        announcer.addPlugin(explorationService.mLocationAcquisitionPlugin)
        announcer.addPlugin(explorationService.mWhereIAmPlugin)
        explorationService.startAnnouncingIntersections()
        explorationService.startAnnouncingExplorationPlaces()
        explorationService.startAnnouncingWhereIAm()
        explorationService.stopAnnouncingFocusedNavigation()
        explorationService.stopAnnouncingFocusedExplorationPlaces()
        explorationService.stopScanning()

    }

    override fun onEnter(explorationService: ExplorationService) {
        super.onEnter(explorationService)
        // Both branches require a distance below DISTANCE_THRESHOLD_ENTER_M, so associatedBeacon
        // does not change the result: a point at 3.5 m passes, and one at 4.0 m is dropped.
        val closeMessagePoints = scopeInfo.service.getNearbyMessagePoints()
            .filter {
                (it.messagePoint.associatedBeacon != null && it.distance < DISTANCE_THRESHOLD_ENTER_M)
                        || (it.messagePoint.associatedBeacon == null && it.distance < DISTANCE_THRESHOLD_ENTER_M)
            }
            .flatMap {
                // Each close point becomes the cache lookup of its parent place, and absent
                // results are filtered out by the next step.
                LzCache.placeCache.get(it.messagePoint.parentPlace)
            }
            .filter {
                it.isPresent
            }
            .map {
                val place = it.get()
                // getInstance runs already while mapping, so the target singleton's scopeInfo and
                // flag are overwritten before the subscriber decides to switch.
                if (!place.hasExploration)
                    Pair(place, ClosedAccessiblePlaceScope.getInstance(scopeInfo))
                else
                    Pair(
                        place,
                        OpenAccessiblePlaceScope.getInstance(
                            scopeInfo,
                            place.announceExternalPlaces
                        )
                    )
            }
        // The nearest accessible place is split in the same way; only the closed branch copies the
        // place name into scopeInfo, and it does so before the subscriber runs.
        val closePlaces = scopeInfo.service.nearestAccessiblePlace
            .filter {
                it.isPresent
            }
            .map { it.get() }
            .map {
                if (!it.accessiblePlaceNode.place.hasExploration) {
                    scopeInfo.placeName = it.accessiblePlaceNode.place.name
                    Pair(
                        it.accessiblePlaceNode.place,
                        ClosedAccessiblePlaceScope.getInstance(scopeInfo)
                    )
                } else {
                    Pair(
                        it.accessiblePlaceNode.place,
                        OpenAccessiblePlaceScope.getInstance(scopeInfo, it.accessiblePlaceNode.place.announceExternalPlaces)
                    )
                }
            }
        // Emissions from both sources interleave, and each one triggers a scope change without
        // deduplication; an error is recorded to analytics and ends the subscription, so no
        // further switches happen until the next onEnter.
        nearbyIndoorPlacesSubscription =
            Observable.merge(closeMessagePoints, closePlaces).subscribe({
            scopeInfo.placeChanged = true
            scopeInfo.placeId = it.first.id
            // For a place without inner floors this is its parentId or, failing that, its own id;
            // a place with floors uses its own id. For example, a floor whose parent is building B
            // gets B, and building B with floors gets B. OpenAccessiblePlaceScope uses this id to
            // load the beacon cache.
            scopeInfo.parentPlaceId =
                if (it.first.innerFloors.isEmpty())
                    it.first.parentId ?: it.first.id
                else
                    it.first.id
            scopeInfo.institutionId = it.first.parentInstitution
            // The entry is logged only when the place has a parentInstitution.
            it.first.parentInstitution?.let { institution ->
                FirebaseLoggingHelper(scopeInfo.service.applicationContext).logEnterPlace(
                    scopeInfo.parentPlaceId!!,
                    institution
                )
            }
            // The switch runs on the handler, and the message-point plugin is reset only after the
            // new scope has been set.
            handler.post {
                scopeInfo.service.setExplorationScope(
                    this@OutdoorScope,
                    it.second
                )
                explorationService.resetMessagePointPlugin()
            }
        }, { err ->
            LzCountlyAnalytics.getInstance().recordThrowable(err)
        })


    }

    override fun onExit(explorationService: ExplorationService) {
        super.onExit(explorationService)
        nearbyIndoorPlacesSubscription?.dispose()
        nearbyIndoorPlacesSubscription = null
    }

    override fun onExplorationStatus(status: ExplorationStatus) {
        when (status) {
            is StoppedStatus -> {
                // A stopped exploration ends outdoor mode by posting a switch to NoScope with the
                // current scopeInfo.
                handler.post {
                    scopeInfo.service.setExplorationScope(
                        this@OutdoorScope,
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
        // This returns false when GPS is enabled; otherwise it returns whatever the activation
        // dialog's show call reports.
        if (!isLocationDeviceEnabled()) {
            return ActivateLocationDialogFragment.show(childFragmentManager, force)
        }
        return false
    }
}

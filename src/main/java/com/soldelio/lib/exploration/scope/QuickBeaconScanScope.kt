/*
 * Chooses the first exploration scope when exploration starts by waiting for either a beacon scan
 * or a nearby accessible place, then asking the service to switch to a scope built from what was
 * found. On entry two subscriptions run side by side. One takes the first non-empty beacon scan,
 * or an empty list after 90 seconds, looks up the first beacon's parent place in the place cache
 * and picks an outdoor, open or closed place scope. The other maps each nearest accessible place
 * reading to an open or closed place scope. Both switch scope by posting to the handler, and exit
 * disposes both.
 */
package com.soldelio.lib.exploration.scope

import android.content.Context
import android.location.LocationManager
import androidx.fragment.app.FragmentManager
import com.soldelio.data.place.Place
import com.soldelio.data.place.PlaceItem
import com.soldelio.data.web.Beacon
import com.soldelio.lib.FirebaseLoggingHelper
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.beacons.AccessiblePlaceReading
import com.soldelio.lib.cache.LzCache
import com.soldelio.lib.exploration.Announcer
import com.soldelio.lib.exploration.ExplorationService
import com.soldelio.lib.exploration.ExplorationStatus
import com.soldelio.lib.exploration.StoppedStatus
import com.soldelio.lib.exploration.announce.plugin.PlaceTrackingPlugin
import com.soldelio.ui.ActivateLocationDialogFragment
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import timber.log.Timber

class QuickBeaconScanScope private constructor() : ExplorationScope() {

    /**
     * Dedicated new-thread scheduler used only to time the 90-second wait for a beacon scan.
     */
    private val quickBeaconScheduler = Schedulers.newThread()
    /**
     * Disposed before reassignment in onEnter, so entering again never leaves an earlier beacon
     * wait running; disposed and cleared in onExit.
     */
    private var quickBeaconScanSubscription: Disposable? = null
    private var nearbyIndoorPlacesSubscription: Disposable? = null

    /**
     * A new AccuratelyClose condition is created on every read of this property.
     */
    override val trackingCondition: PlaceTrackingPlugin.PlaceTrackingCompletionCondition
        get() = PlaceTrackingPlugin.AccuratelyClose()

    /**
     * Reports whether the GPS provider is enabled. If the query throws, the error is logged and
     * true is returned, so requestLocationDialogIfNeeded shows no dialog in that case.
     */
    override fun isLocationDeviceEnabled(): Boolean {
            val locManager =
                scopeInfo.service.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return try {
                locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            } catch (e: Exception) {
                Timber.e(e)
                true
            }
        }

    /**
     * The message point plugin is removed before the other plugins are added. After the plugins
     * are set, location updates, intersection, place and where-I-am announcements and scanning are
     * started, and the focused announcements are stopped.
     */
    override fun onAnnouncerReady(
        explorationService: ExplorationService,
        announcer: Announcer
    ) {
        with(announcer) {
            removePlugin(explorationService.mMessagePointPlugin)
            addPlugin(explorationService.mIntersectionLoaderPlugin)
            // The comparison with true means a null preference counts as disabled.
            if (LzPreferences(explorationService).gpsSignalAnnouncementsEnabled == true) {
                addPlugin(explorationService.mGPSSignalPlugin)
            }
            addPlugin(explorationService.mLocationAcquisitionPlugin)
            addPlugin(explorationService.mWhereIAmPlugin)
        }
        explorationService.startLocationUpdates()
        explorationService.startAnnouncingIntersections()
        explorationService.startAnnouncingExplorationPlaces()
        explorationService.startAnnouncingWhereIAm()
        explorationService.stopAnnouncingFocusedNavigation()
        explorationService.stopAnnouncingFocusedExplorationPlaces()
        explorationService.startScanning()
    }

    override fun onEnter(explorationService: ExplorationService) {
        super.onEnter(explorationService)
        quickBeaconScanSubscription?.dispose()
        // skipWhile drops empty scans until a non-empty one arrives. If none arrives within 90
        // seconds, the timeout emits a single empty list instead. For example, if scans keep
        // arriving empty for 90 seconds, flatMap receives an empty list, yields the pair (null,
        // null), and the outdoor scope is chosen.
        quickBeaconScanSubscription =
            explorationService.getBeaconsObservable()
                .subscribeOn(Schedulers.io())
                .skipWhile { beaconScans -> beaconScans.isEmpty() }
                // Without a scan within 90 seconds, continue with an empty beacon list
                .timeout(
                    90, TimeUnit.SECONDS, quickBeaconScheduler,
                    Observable.just(emptyList<Beacon>())
                )
                .take(1L)
                .flatMap { beaconScans: List<Beacon> ->
                    if (beaconScans.isEmpty()) return@flatMap Observable.just(
                        Pair<Beacon?, Place?>(null, null)
                    )
                    // Only the first beacon of the scan is used to look up its parent place; other
                    // beacons in the same scan are ignored. An absent place yields a null place; if
                    // the cache emits nothing within 30 seconds, this completes empty and no scope
                    // change happens.
                    val placesObs = LzCache.placeCache.get(beaconScans.first().parentPlace)
                        .subscribeOn(Schedulers.io()).take(1L)
                        .map { p ->
                            Pair<Beacon?, Place?>(
                                beaconScans.first(),
                                if (p.isPresent) p.get() else null
                            )
                        }
                        .timeout(30, TimeUnit.SECONDS, Observable.empty())
                    // Returned observable emits at most one pair, built from the first beacon and
                    // the cached place or null.
                    placesObs
                }
                .take(1L)
                .subscribe { pair: Pair<Beacon?, Place?> ->
                    val newScope: ExplorationScope = if (pair.first == null) {
                        OutdoorScope.getInstance(ExplorationScope.ExplorationScopeInfo(explorationService))
                    } else if (pair.second != null && pair.second!!.hasExploration) {
                        val info =
                            ExplorationScope.ExplorationScopeInfo(explorationService).apply {
                                hasBeacon = true
                                placeId = pair.second!!.id
                                institutionId = pair.second!!.parentInstitution
                                placeName = pair.second!!.name
                            }
                        OpenAccessiblePlaceScope.getInstance(
                            info,
                            pair.second!!.announceExternalPlaces
                        )
                    } else if (pair.second != null) {
                        val info =
                            ExplorationScope.ExplorationScopeInfo(explorationService).apply {
                                hasBeacon = true
                                placeId = pair.second!!.id
                                institutionId = pair.second!!.parentInstitution
                                placeName = pair.second!!.name
                            }
                        ClosedAccessiblePlaceScope.getInstance(info)
                    } else {
                        val info =
                            ExplorationScope.ExplorationScopeInfo(explorationService).apply {
                                hasBeacon = true
                                // No place was found, so the ids come from the beacon.
                                placeId = pair.first!!.parentPlace
                                institutionId = pair.first!!.parentInstitution
                                placeName = ""
                            }
                        ClosedAccessiblePlaceScope.getInstance(info)
                    }
                    // The switch is posted to the handler rather than run on the io thread that
                    // delivers this result, and this scope is passed as the one being left.
                    handler.post { scopeInfo.service.setExplorationScope(this, newScope) }
                }

        // Readings whose optional is empty are filtered out, so only actual nearby places reach
        // the scope choice. Each remaining place is paired with the open or closed scope,
        // depending on its hasExploration flag.
        val closePlaces = scopeInfo.service
            .getNearestAccessiblePlace()
            .filter { it.isPresent }
            .map { it.get() }
            .map { data: AccessiblePlaceReading.PlaceReading ->
                if (!data.accessiblePlaceNode.place.hasExploration) {
                    // The place name is written into the shared scope info only on the closed
                    // branch; the open branch leaves it unchanged.
                    scopeInfo.placeName = data.accessiblePlaceNode.place.name
                    Pair(
                        data.accessiblePlaceNode.place,
                        ClosedAccessiblePlaceScope.getInstance(scopeInfo)
                    )
                } else {
                    Pair(
                        data.accessiblePlaceNode.place,
                        OpenAccessiblePlaceScope.getInstance(
                            scopeInfo,
                            data.accessiblePlaceNode.place.announceExternalPlaces
                        )
                    )
                }
            }
        // Disposed before reassignment for the same reason as the beacon subscription.
        nearbyIndoorPlacesSubscription?.dispose()
        nearbyIndoorPlacesSubscription = closePlaces
            .subscribe(
                { pair: Pair<Place, AccessiblePlaceFocusedScope> ->
                    scopeInfo.placeChanged = true
                    scopeInfo.placeId = pair.first.id
                    // A place with inner floors is its own parent. Otherwise its parent id is
                    // used, or its own id when it has none. For example, a floor with parentId 7
                    // and no inner floors gives 7.
                    scopeInfo.parentPlaceId =
                        if (pair.first.innerFloors.isNotEmpty()) {
                            pair.first.id
                        } else {
                            pair.first.parentId ?: pair.first.id
                        }
                    scopeInfo.institutionId = pair.first.parentInstitution
                    // Entering the place is logged only when it has a parent institution.
                    pair.first.parentInstitution?.let { institution ->
                        FirebaseLoggingHelper(scopeInfo.service.getApplicationContext())
                            .logEnterPlace(scopeInfo.parentPlaceId!!, institution)
                    }
                    // Switching scope and resetting the message point plugin happen together on
                    // the handler, in that order.
                    handler.post {
                        scopeInfo.service.setExplorationScope(this, pair.second)
                        explorationService.resetMessagePointPlugin()
                    }
                },
                { err -> LzCountlyAnalytics.getInstance().recordThrowable(err) }
            )
    }

    /**
     * Both subscriptions are disposed and cleared, so no late result can switch scope after exit.
     */
    override fun onExit(explorationService: ExplorationService) {
        super.onExit(explorationService)
        quickBeaconScanSubscription?.dispose()
        nearbyIndoorPlacesSubscription?.dispose()
        quickBeaconScanSubscription = null
        nearbyIndoorPlacesSubscription = null
    }

    /**
     * Only StoppedStatus is acted on; it posts a switch to NoScope and ignores all other statuses.
     */
    override fun onExplorationStatus(status: ExplorationStatus) {
        if (status is StoppedStatus) {
            handler.post {
                scopeInfo.service.setExplorationScope(this, NoScope.getInstance(scopeInfo))
            }
        }
    }

    /**
     * Shows the activate-location dialog only when GPS is disabled and returns what show returns.
     * Otherwise it returns false without showing anything.
     */
    override fun requestLocationDialogIfNeeded(
        childFragmentManager: FragmentManager,
        force: Boolean
    ): Boolean {
        return if (!isLocationDeviceEnabled()) {
            ActivateLocationDialogFragment.show(childFragmentManager, force)
        } else false
    }

    companion object {
        private var instance: QuickBeaconScanScope? = null

        /**
         * The first call creates the instance. Every call replaces its scopeInfo with the argument
         * and returns that same instance.
         */
        fun getInstance(scopeInfo: ExplorationScope.ExplorationScopeInfo): QuickBeaconScanScope {
            if (instance == null) {
                instance = QuickBeaconScanScope()
            }
            instance!!.scopeInfo = scopeInfo

            return instance!!
        }
    }
}

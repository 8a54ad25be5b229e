/*
 * Runs exploration inside an indoor place: when entered, it swaps the outdoor announcement plugins
 * for message points and focused navigation, and preloads the beacon cache for the place id in the
 * background. Bluetooth stands in as its location device, both for the enabled check and for the
 * dialog that asks the user to turn it on. One shared instance is handed out with the latest scope
 * info. When exploration stops, it hands control back to NoScope.
 */
package com.soldelio.lib.exploration.scope

import android.bluetooth.BluetoothManager
import android.content.Context

import androidx.fragment.app.FragmentManager

import com.soldelio.lib.exploration.Announcer
import com.soldelio.lib.exploration.BeaconHelper
import com.soldelio.lib.exploration.ExplorationService
import com.soldelio.lib.exploration.ExplorationStatus
import com.soldelio.lib.exploration.StoppedStatus
import com.soldelio.lib.exploration.announce.plugin.PlaceTrackingPlugin
import com.soldelio.ui.ActivateBluetoothDialogFragment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineDispatcher

class ClosedAccessiblePlaceScope private constructor(private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default) : AccessiblePlaceFocusedScope() {
    companion object {
        private var instance: ClosedAccessiblePlaceScope? = null

        /**
         * Builds the instance lazily on first call, then reuses it. Each call overwrites
         * scopeInfo, so any earlier holder of the instance now sees the info passed most recently.
         */
        fun getInstance(scopeInfo: ExplorationScopeInfo): ClosedAccessiblePlaceScope {
            if (instance == null) {
                instance = ClosedAccessiblePlaceScope()
            }
            return instance!!.apply {
                this@apply.scopeInfo = scopeInfo
            }
        }

        // Constants specific to the ClosedAccessiblePlaceScope.
        const val MESSAGEPOINT_TIMEOUT_MS: Long = 30000 // 30 seconds
        const val DISTANCE_THRESHOLD_ENTER_M: Double = 4.0
        const val DISTANCE_THRESHOLD_EXIT_M: Double = 10.0
    }

    override fun onAnnouncerReady(
        explorationService: ExplorationService,
        announcer: Announcer
    ) {
        // These four are the plugins NoScope.onAnnouncerReady adds; left attached, they would keep
        // making outdoor GPS, intersection and where-I-am announcements inside the place.
        announcer.removePlugin(explorationService.mGPSSignalPlugin)
        announcer.removePlugin(explorationService.mIntersectionLoaderPlugin)
        announcer.removePlugin(explorationService.mLocationAcquisitionPlugin)
        announcer.removePlugin(explorationService.mWhereIAmPlugin)

        explorationService.startLocationUpdates()

        explorationService.stopAnnouncingFocusedExplorationPlaces()
        explorationService.stopAnnouncingIntersections()
        explorationService.stopAnnouncingExplorationPlaces()
        explorationService.stopAnnouncingWhereIAm()

        val messagePointPlugin = explorationService.mMessagePointPlugin

        // This plugin is the one NoScope removes, so it has to be added back each time this scope
        // takes over.
        announcer.addPlugin(messagePointPlugin)

        explorationService.startAnnouncingFocusedNavigation()
    }

    override fun onEnter(explorationService: ExplorationService) {
        super.onEnter(explorationService)

        // The beacon cache is loaded only when a place id is known. The load runs on a background
        // dispatcher, so onEnter returns at once, and nothing happens if
        // BeaconHelper.getInstance() gives null.
        scopeInfo.placeId?.let { placeId ->
            CoroutineScope(defaultDispatcher).launch {
                BeaconHelper.getInstance()?.loadCache(placeId)
            }
        }
    }

    override fun onExplorationStatus(status: ExplorationStatus) {
        if (status is StoppedStatus) {
            // The scope change is posted to the handler, not made inline, so it runs after the
            // current status callback has returned instead of inside the subscription.
            handler.post {
                scopeInfo.service.setExplorationScope(this, NoScope.getInstance(scopeInfo))
            }
        }
    }

    override val trackingCondition: PlaceTrackingPlugin.PlaceTrackingCompletionCondition
        get() = PlaceTrackingPlugin.IndoorAccuratelyClose()

    /**
     * Reports enabled when there is no Bluetooth service or adapter, so a device without Bluetooth
     * is never asked to turn it on.
     */
    override fun isLocationDeviceEnabled(): Boolean {
        val bluetoothManager = scopeInfo.service.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        return bluetoothManager?.adapter?.isEnabled ?: true
    }

    override fun requestLocationDialogIfNeeded(childFragmentManager: FragmentManager, force: Boolean): Boolean {
        val bluetoothManager = scopeInfo.service.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        // The dialog is shown only when an adapter exists and is off, and a place name is known.
        // It returns true only in that case. With Bluetooth off but no place name, it returns
        // false.
        if (bluetoothManager?.adapter?.isEnabled == false) {
            scopeInfo.placeName?.let { placeName ->
                ActivateBluetoothDialogFragment.show(childFragmentManager, force, placeName)
                return true
            }
        }
        return false
    }
}

/*
 * The default mode, used when no place is in focus. It turns on the outdoor announcement plugins,
 * treats the GPS provider as the location device, and asks for location to be enabled when GPS is
 * off. As soon as exploration reports a running status, it hands off to QuickBeaconScanScope. Like
 * the other scopes, it is one shared instance that is given fresh scope info on each getInstance
 * call.
 */
package com.soldelio.lib.exploration.scope

import android.content.Context
import android.location.LocationManager

import androidx.fragment.app.FragmentManager

import com.soldelio.lib.LzPreferences
import com.soldelio.lib.exploration.Announcer
import com.soldelio.lib.exploration.ExplorationService
import com.soldelio.lib.exploration.ExplorationStatus
import com.soldelio.lib.exploration.RunningStatus
import com.soldelio.lib.exploration.announce.plugin.PlaceTrackingPlugin
import com.soldelio.ui.ActivateLocationDialogFragment

class NoScope private constructor() : ExplorationScope() {

    companion object {
        private var instance: NoScope? = null

        fun getInstance(scopeInfo: ExplorationScopeInfo): NoScope {
            if (instance == null) {
                instance = NoScope()
            }
            return instance!!.apply {
                this@apply.scopeInfo = scopeInfo
            }
        }
    }

    override val trackingCondition: PlaceTrackingPlugin.PlaceTrackingCompletionCondition
        get() = PlaceTrackingPlugin.AccuratelyClose()

    /**
     * Only a GPS provider confirmed to be off gives false. A missing LocationManager or an
     * exception from isProviderEnabled both count as enabled.
     */
    override fun isLocationDeviceEnabled(): Boolean {
        val locationManager = scopeInfo.service.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        return try {
            locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) ?: true
        } catch (e: Exception) {
            true
        }
    }

    override fun onAnnouncerReady(
        explorationService: ExplorationService,
        announcer: Announcer
    ) {

        // This removes the message point plugin that ClosedAccessiblePlaceScope adds, so those
        // announcements stop outside the place.
        announcer.removePlugin(explorationService.mMessagePointPlugin)

        announcer.addPlugin(explorationService.mIntersectionLoaderPlugin)
        val preferences = LzPreferences(explorationService)
        // The preference is read again on every call, so changing the setting takes effect the
        // next time this scope is entered.
        if (preferences.gpsSignalAnnouncementsEnabled)
        {
            announcer.addPlugin(explorationService.mGPSSignalPlugin)
        }
        announcer.addPlugin(explorationService.mLocationAcquisitionPlugin)
        announcer.addPlugin(explorationService.mWhereIAmPlugin)
    }

    override fun onExplorationStatus(status: ExplorationStatus) {
        if (status is RunningStatus) {
            // The switch is posted to the handler so it runs after this callback returns. Because
            // statuses are deduplicated, an unchanged running status does not post it again.
            handler.post {
                scopeInfo.service.setExplorationScope(this, QuickBeaconScanScope.getInstance(scopeInfo))
            }
        }
    }

    override fun requestLocationDialogIfNeeded(childFragmentManager: FragmentManager, force: Boolean): Boolean {
        if (!isLocationDeviceEnabled()) {
            // The return value is whatever the dialog's show call reports. When GPS is on, false
            // is returned and no dialog is shown.
            return ActivateLocationDialogFragment.show(childFragmentManager, force)
        }
        return false
    }
}

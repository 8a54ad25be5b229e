/*
 * Base class for every exploration mode. A subclass decides which announcer plugins run, what
 * status change moves it to another mode, and which device counts as the location source.
 * ExplorationScopeInfo holds shared mutable context that each subclass's getInstance passes from
 * one scope to the next. onEnter sets up the announcer and subscribes to service status, and
 * onExit drops that subscription, so the two must be called in pairs.
 */
package com.soldelio.lib.exploration.scope

import android.os.Handler
import android.os.Looper

import androidx.fragment.app.FragmentManager

import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.exploration.Announcer
import com.soldelio.lib.exploration.ExplorationService
import com.soldelio.lib.exploration.ExplorationStatus
import com.soldelio.lib.exploration.announce.plugin.PlaceTrackingPlugin

import io.reactivex.rxjava3.disposables.Disposable

abstract class ExplorationScope protected constructor(
    protected val handler: Handler = Handler(Looper.getMainLooper())
) {
    /**
     * One instance of this class is passed along through scope changes, so a field set by one
     * scope is still there in the next.
     */
    class ExplorationScopeInfo(val service: ExplorationService) {
        var placeId: String? = null
        var placeName: String? = null
        var institutionId: String? = null
        var parentPlaceId: String? = null
        var hasBeacon: Boolean = false
        var startTime: Long? = null
        var placeChanged: Boolean = false
    }

    var disposable: Disposable? = null
    /**
     * This must be assigned before onEnter or any status callback runs. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var scopeInfo: ExplorationScopeInfo

    abstract fun onAnnouncerReady(explorationService: ExplorationService, announcer: Announcer)
    abstract fun onExplorationStatus(status: ExplorationStatus)

    abstract val trackingCondition: PlaceTrackingPlugin.PlaceTrackingCompletionCondition
    abstract fun isLocationDeviceEnabled(): Boolean
    abstract fun requestLocationDialogIfNeeded(
        childFragmentManager: FragmentManager,
        force: Boolean = false
    ): Boolean

    open fun onEnter(explorationService: ExplorationService) {
        // When the service has no announcer yet, plugins are left untouched and only the status
        // subscription is set up.
        explorationService.mAnnouncer?.let { announcer ->
            onAnnouncerReady(explorationService, announcer)
        }

        // Repeated equal statuses are filtered out, so a subclass reacts once per real change. An
        // error is sent to analytics and ends the subscription.
        disposable = explorationService.currentStatus
            .distinctUntilChanged()
            .subscribe(
                {
                    onExplorationStatus(it)
                },
                { error ->   LzCountlyAnalytics.getInstance().recordThrowable(error) }
            )
    }

    /**
     * A subclass that overrides this must call super, or the old scope keeps receiving status
     * callbacks after it is replaced.
     */
    open fun onExit(explorationService: ExplorationService) {
        disposable?.dispose()
        disposable = null
    }
}

/*
 * Runs exploration while one place is being tracked. apply reads the service's tracked place, may
 * look up its parent in the place cache, and registers a PlaceTrackingPlugin on the service's
 * announcer. doStop pauses the intersection, exploration-place and where-I-am announcements, and
 * mAppliedFilters records that so the next doStart restarts them once. Whenever no place is
 * tracked, the status switches the service back to the RunningStatus instance. onRemoveStatus
 * detaches the plugin, and one shared instance comes from the companion object.
 */
package com.soldelio.lib.exploration

import com.google.firebase.analytics.FirebaseAnalytics
import com.soldelio.R
import com.soldelio.data.place.Place
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.cache.LzCache
import com.soldelio.lib.exploration.announce.plugin.PlaceTrackingPlugin
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy

class TrackingPlaceStatus private constructor(): RunningStatus() {
    private var mTrackingProgressListener: MyTrackingProgressListener? = null
    /**
     * Set by doStop when it pauses the three announcement streams and cleared by doStart after
     * restarting them, so a start only restarts what a stop turned off.
     */
    private var mAppliedFilters: Boolean = false

    /**
     * Pending parent lookup, disposed at the start of every apply so an older lookup cannot start
     * tracking after a newer apply.
     */
    private var parentSubscription: Disposable? = null

    private inner class MyTrackingProgressListener(
            var explorationService: ExplorationService
    ) : PlaceTrackingPlugin.TrackingProgressListener {
        /**
         * Called by the plugin when tracking completes; logs an analytics event and clears the
         * tracked place, so the next doStart falls back to RunningStatus.
         */
        override fun onTrackingSuccess() {
            FirebaseAnalytics.getInstance(explorationService).logEvent("track_place_finish_auto", null)
            with (explorationService) {
                setTrackedPlace(null)
            }
        }
    }

    /**
     * Replaces the listener and the service's plugin, then adds the plugin to the announcer if one
     * exists. explorationScope must hold a value, because its trackingCondition is read with !!.
     */
    private fun startTracking(service: ExplorationService, place: Place, parent: Place? = null) {
        mTrackingProgressListener = MyTrackingProgressListener(service)
        with (service) {
            mPlaceTrackingPlugin = mTrackingProgressListener?.let {
                PlaceTrackingPlugin(
                        this,
                        place,
                        parent,
                        it,
                        explorationScope.value!!.trackingCondition
                )
            }
            mAnnouncer?.addPlugin(mPlaceTrackingPlugin)
        }
    }

    /**
     * Returns false and switches to RunningStatus when nothing is tracked. Otherwise tracking
     * starts either at once or only after the parent lookup emits, so the plugin may be added
     * after this returns true.
     */
    override fun apply(explorationService: ExplorationService): Boolean {
        super.apply(explorationService)
        val trackedPlace = explorationService.getTrackedPlace()
        if (trackedPlace == null) {
            explorationService.setStatus(RunningStatus.getInstance())
            return false
        }
        // Parent
        parentSubscription?.dispose()
        // The parent is fetched only when inFloor is non-empty, parentType is exactly "Place" and
        // parentId is non-null; any other place, such as one with no floors, reaches the ?: branch
        // and is tracked without a parent. Only the first cache emission is used, and an error is
        // recorded without starting tracking.
        trackedPlace
                .takeIf { t ->
                    (t.inFloor.isNotEmpty() && t.parentType == "Place")
                }?.parentId
                ?.also { parentId ->
                    parentSubscription = LzCache.placeCache[parentId]
                            .take(1)
                            .subscribeBy(
                                    onError = {
                                        LzCountlyAnalytics.getInstance().recordThrowable(it)
                                    },
                                    onNext = {parent ->
                                        if (parent.isPresent) {
                                            startTracking(explorationService, trackedPlace, parent.get() as Place)
                                        } else {
                                            // An empty cache result still starts tracking, just
                                            // without a parent.
                                            startTracking(explorationService, trackedPlace)
                                        }
                                    }
                            )
                }
                ?: startTracking(explorationService, trackedPlace)
        return true
    }

    /**
     * Restarts the announcements a previous doStop paused, then marks exploration started if a
     * place is still tracked, or hands over to RunningStatus if tracking ended meanwhile.
     */
    override fun doStart(explorationService: ExplorationService) {
        if (mAppliedFilters) {
            explorationService.startAnnouncingIntersections()
            explorationService.startAnnouncingExplorationPlaces()
            explorationService.startAnnouncingWhereIAm()
            mAppliedFilters = false
        }
        if (explorationService.getTrackedPlace() != null) {
            ExplorationService.setExplorationStarted(true)
        } else {
            explorationService.setStatus(RunningStatus.getInstance())
        }
    }

    /**
     * With a tracked place, stopping only pauses the announcement streams and flags them for
     * doStart; with none, RunningStatus.doStop runs instead.
     */
    override fun doStop(explorationService: ExplorationService) {
        if (explorationService.getTrackedPlace() != null) {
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
     * With no tracked place, a generic exploring title with the isotipo drawable is shown.
     */
    override fun getMainAnnouncement(explorationService: ExplorationService): Announcement {
        val trackedPlace = explorationService.getTrackedPlace()
        if (trackedPlace == null) {
            val title = explorationService.getString(R.string.notification_exploring)
            return GenericAnnouncement(
                    title = title,
                    drawable = R.drawable.isotipo
            )
        }
        return PlaceAnnouncement(trackedPlace)
    }

    /**
     * Removes the plugin stored on the service from the announcer once this status is replaced.
     */
    override fun onRemoveStatus(explorationService: ExplorationService) {
        super.onRemoveStatus(explorationService)
        val mPlaceTrackingPlugin = explorationService.mPlaceTrackingPlugin
        if (mPlaceTrackingPlugin != null) {
            explorationService.mAnnouncer?.removePlugin(mPlaceTrackingPlugin)
        }
    }

    companion object {
        private var _instance: TrackingPlaceStatus? = null
        /**
         * Created on first access and reused afterwards, so fields such as mAppliedFilters persist
         * across activations.
         */
        val instance: TrackingPlaceStatus
            get() {
                if (_instance == null) {
                    _instance = TrackingPlaceStatus()
                }
                return _instance!!
            }
    }
}

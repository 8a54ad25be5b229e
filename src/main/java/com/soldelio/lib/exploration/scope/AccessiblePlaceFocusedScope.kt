/*
 * Watches for a nearby place to switch the exploration scope to, and logs place entry, exit and
 * time spent. On entry, three streams are merged: nearest accessible-place readings, message
 * points within 10 m (their parent place looked up in `LzCache`), and location fixes. Each
 * stream's output is turned into a `ChangeDecision`. A 30-second silence in the merged stream
 * becomes a `Timeout` decision. Every decision other than `Stay` updates the shared `scopeInfo`,
 * logs to Firebase, and posts a switch to a Quick, Open or Closed place scope. `onExit` disposes
 * the subscription and logs the stay duration.
 */
package com.soldelio.lib.exploration.scope

import android.os.SystemClock
import com.soldelio.data.place.Place
import com.soldelio.data.routing.LzLocation
import com.soldelio.lib.FirebaseLoggingHelper
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.cache.LzCache
import com.soldelio.lib.exploration.ExplorationService
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.util.concurrent.TimeUnit

/**
 * Subclasses inherit the enter/exit behaviour; the `scopeInfo` fields read and written here are
 * shared with the scopes this one switches to.
 */
abstract class AccessiblePlaceFocusedScope : ExplorationScope() {

    /**
     * Last location that passed the 5 m movement check; while null, the filter treats the distance
     * as 20 m, so the first fix is always evaluated.
     */
    private var latestCachedLoc: LzLocation? = null
    /**
     * Set in `onEnter` and disposed in `onExit`, so decisions stop arriving once the scope is
     * left.
     */
    private var accessiblePlaceSubscription: Disposable? = null

    /**
     * `Stay` is filtered out before the subscriber; every other case ends with a posted scope
     * switch.
     */
    sealed class ChangeDecision {
        object Timeout: ChangeDecision()
        object Stay: ChangeDecision()
        class ChangeToOpenArea(val placeId: String,
                val institutionId: String,
                val parentId: String?,
                val announceExternalPlaces: Boolean,
                val hasBeacon: Boolean
        ): ChangeDecision()
        class ChangeToClosedArea(val placeId: String, val institutionId: String, val parentId: String?, val placeName: String?): ChangeDecision()
    }

    override fun onEnter(explorationService: ExplorationService) {
        super.onEnter(explorationService)
        // Read back in `onExit` to compute how long the user stayed.
        scopeInfo.startTime = SystemClock.elapsedRealtime()
        explorationService.startLocationUpdates()
        // Empty `Optional` readings are dropped; the rest become decisions using a strict 4 m
        // threshold.
        val closePlaceFromAreas = scopeInfo.service.nearestAccessiblePlace.filter { place ->
            place.isPresent()
        }.map { it.get() }.map { placeReading ->
            val accPlace = placeReading.accessiblePlaceNode.place
            when {
                // Already in this place, so the reading changes nothing regardless of distance.
                placeReading.placeId == scopeInfo.placeId -> {
                    //we're here is the place is the place, no reason to leave
                    ChangeDecision.Stay
                }
                // Example: 3.2 m to a place without exploration gives `ChangeToClosedArea`, while
                // exactly 4.0 m falls through to `Stay`. A null `parentInstitution` throws here,
                // and `onErrorResumeNext` then turns that into a `Timeout`.
                !accPlace.hasExploration && placeReading.distance < 4.0 -> {
                    ChangeDecision.ChangeToClosedArea(
                        placeId = placeReading.placeId,
                        institutionId = accPlace.parentInstitution!!,
                        parentId = accPlace.parentId,
                        placeName = accPlace.name)
                }
                accPlace.hasExploration && placeReading.distance < 4.0 -> {
                    //can automatically go to open space place
                    ChangeDecision.ChangeToOpenArea(
                        placeId = placeReading.placeId,
                        institutionId = accPlace.parentInstitution!!,
                        parentId = accPlace.parentId,
                        announceExternalPlaces = accPlace.announceExternalPlaces ?: false,
                        hasBeacon = accPlace.hasBeacons)
                }
                else -> {
                    // Farther than 4 m from a place other than the current one.
                    ChangeDecision.Stay
                }
            }
        }

        //for message points that are close by we need to get the parent place instance so we can see if this place is "open space"
        val closeMessagePoints = scopeInfo.service.getNearbyMessagePoints()
            .filter { it.distance < 10.0 }
            .flatMap { messagePointReading ->
                LzCache.placeCache.get(messagePointReading.messagePoint.parentPlace).map { place ->
                    if (place.isPresent()) {
                        // The resolved place is stored on the message point object itself, so the
                        // next `map` can read `hasExploration` from it.
                        messagePointReading.messagePoint.parentPlaceInstance = place.get() as Place
                    }
                    // The reading is emitted even when the cache has no place; a null
                    // `parentPlaceInstance` then matches neither `hasExploration` test and yields
                    // `Stay`.
                    messagePointReading
                }
            }
            .map {messagePointReading ->
                when {
                    // Points between 4 m and 10 m still reach this check, so a nearby point in the
                    // current place only gives `Stay`.
                    messagePointReading.messagePoint.parentPlace == scopeInfo.placeId -> {
                        //we're here is the place is the place, no reason to leave
                        ChangeDecision.Stay
                    }
                    (messagePointReading.messagePoint.parentPlaceInstance?.hasExploration == false) && messagePointReading.distance < 4.0 -> {
                        val place = messagePointReading.messagePoint.parentPlaceInstance
                        // Unlike the area stream, `parentId` here is the message point's
                        // `parentPlace`, not the place's own parent.
                        ChangeDecision.ChangeToClosedArea(
                            placeId = messagePointReading.placeId,
                            institutionId = place?.parentInstitution!!,
                            parentId = messagePointReading.messagePoint.parentPlace,
                            placeName = place?.name
                        )
                    }
                    (messagePointReading.messagePoint.parentPlaceInstance?.hasExploration == true) && messagePointReading.distance < 4.0 -> {
                        //can automatically go to open space place
                        val place = messagePointReading.messagePoint.parentPlaceInstance
                        ChangeDecision.ChangeToOpenArea(
                            placeId = messagePointReading.placeId,
                            institutionId = place?.parentInstitution!!,
                            parentId = messagePointReading.messagePoint.parentPlace,
                            announceExternalPlaces = place?.announceExternalPlaces ?: false,
                            hasBeacon = place?.hasBeacons ?: false)
                    }
                    else -> {
                        // Covers 4–10 m readings and message points whose parent place could not
                        // be resolved.
                        ChangeDecision.Stay
                    }
                }

            }

        // This stream only ever emits `Stay`. Its sole effect is to feed the `timeout` below,
        // restarting the 30 s countdown while the user moves inside the current place tree.
        val closePlaceFromLocation = scopeInfo.service.locationStream.filter {
            //if we're within 5 meters of the latest cached location, stay on this filter
            val distance = latestCachedLoc?.distanceTo(it) ?: 20.0f
            // Example: a fix 3 m from the cached one is dropped without a tree check; a fix 7 m
            // away is cached and tested.
            if (distance < 5.0f) {
                false
            //otherwise, update the latest cached location, and find out if we're contained within a place tree
            } else {
                // The reference point only advances on moves of 5 m or more, so slow drift never
                // resets it.
                latestCachedLoc = it
                // A fix outside the tree emits nothing, so the timeout keeps counting down.
                scopeInfo.service.getCurrentPlaceTree().containsLocation(it)
            }

        }.map { ChangeDecision.Stay }


        // `Stay` items still pass through `timeout` before the filter, so any emission from any
        // stream restarts the 30 s window.
        accessiblePlaceSubscription = Observable.merge(closeMessagePoints, closePlaceFromAreas, closePlaceFromLocation)
            //if we have no change decision after 30 seconds, we will retrieve a "Timeout" event which is okay:
            .timeout(30000, TimeUnit.MILLISECONDS)
            .onErrorResumeNext {
                // Any upstream error, including the timeout, becomes one `Timeout` and then the
                // stream completes, so no later decisions arrive.
                Observable.just(ChangeDecision.Timeout)
            }
            .filter { decision -> decision !is ChangeDecision.Stay }
            .subscribeBy(
                onNext = { decision ->
                    val context = scopeInfo.service.applicationContext
                    val firebaseLoggingHelper = FirebaseLoggingHelper(context)


                    when (decision) {
                        is ChangeDecision.Timeout -> {
                            // Leaving is logged only when both ids are set; a place without a
                            // parent institution has no institutionId.
                            if (scopeInfo.parentPlaceId != null && scopeInfo.institutionId != null) {
                                // Leaving is logged only when both ids are set.
                                firebaseLoggingHelper.logLeftPlace(scopeInfo.parentPlaceId!!,
                                                        scopeInfo.institutionId!!
                                )
                            }
                            // The ids are cleared before the Quick scan scope receives
                            // `scopeInfo`, so it starts with no current place.
                            scopeInfo.placeId = null
                            scopeInfo.institutionId = null
                            scopeInfo.parentPlaceId = null
                            // The switch runs later on the handler's thread rather than inside
                            // this `onNext`.
                            handler.post {
                                scopeInfo.service.setExplorationScope(
                                        this,
                                        QuickBeaconScanScope.getInstance(scopeInfo)
                                )
                            }

                        }
                        is ChangeDecision.ChangeToOpenArea -> {
                            //if the parent place differs from the new one, "leave" the previous parent place
                            if (scopeInfo.parentPlaceId != null && scopeInfo.parentPlaceId != decision.parentId && scopeInfo.institutionId != null) {
                                // Leaving is logged only when the new parent differs from the
                                // stored one.
                                firebaseLoggingHelper.logLeftPlace(
                                        scopeInfo.parentPlaceId!!,
                                        scopeInfo.institutionId!!
                                )
                            }

                            //enter the parent place, (if it is different from the previous parent place
                            if (scopeInfo.parentPlaceId == null || scopeInfo.parentPlaceId != decision.parentId) {
                                // A place with no parent is logged as entering the place itself.
                                firebaseLoggingHelper.logEnterPlace(decision.parentId ?: decision.placeId,
                                        decision.institutionId
                                )
                            }


                            //set the new placeInfo
                            scopeInfo.placeId = decision.placeId
                            scopeInfo.institutionId = decision.institutionId
                            scopeInfo.hasBeacon = decision.hasBeacon
                            // Example with institution "I": `parentId` "I" stores `placeId`;
                            // `parentId` "P" stores "P"; a null `parentId` also stores `placeId`
                            // through the elvis.
                            scopeInfo.parentPlaceId = if (decision.institutionId != decision.parentId) {
                                decision.parentId ?: decision.placeId
                            } else {
                                decision.placeId
                            }
                            scopeInfo.placeChanged = true
                            // `announceExternalPlaces` is passed to the open scope when it is
                            // created.
                            handler.post {
                                scopeInfo.service.setExplorationScope(
                                        this,
                                        OpenAccessiblePlaceScope.getInstance(
                                                scopeInfo,
                                                decision.announceExternalPlaces
                                        )
                                )
                            }
                        }

                        is ChangeDecision.ChangeToClosedArea -> {

                            //close the parent place (if it exists)
                            if (scopeInfo.parentPlaceId != null && scopeInfo.parentPlaceId != decision.parentId && scopeInfo.institutionId != null) {
                                firebaseLoggingHelper.logLeftPlace(
                                        scopeInfo.parentPlaceId!!,
                                        scopeInfo.institutionId!!
                                )
                            }



                            // Uses the same derivation as the open-area branch, but computes it
                            // before the enter check, so that check compares against the derived
                            // id.
                            val parentPlaceId = if (decision.institutionId != decision.parentId) {
                                decision.parentId ?: decision.placeId
                            } else {
                                decision.placeId
                            }
                            //entering a place with a parent
                            if (scopeInfo.parentPlaceId == null || scopeInfo.parentPlaceId != parentPlaceId) {
                                firebaseLoggingHelper.logEnterPlace(parentPlaceId, decision.institutionId)
                            }


                            //set the placeInfo
                            scopeInfo.placeId = decision.placeId
                            scopeInfo.institutionId = decision.institutionId
                            scopeInfo.parentPlaceId = parentPlaceId
                            scopeInfo.placeChanged = true
                            // Only this branch stores a place name.
                            scopeInfo.placeName = decision.placeName


                            handler.post {
                                scopeInfo.service.setExplorationScope(
                                        this,
                                        ClosedAccessiblePlaceScope.getInstance(scopeInfo)
                                )
                            }
                        }
                        is ChangeDecision.Stay -> {
                            //do nothing
                        }
                    }

                },
                onError = {
                    //nothing left to do here, unfortunately
                    LzCountlyAnalytics.getInstance().recordThrowable(it)
                }
            )

    }

    override fun onExit(explorationService: ExplorationService) {
        super.onExit(explorationService)
        // Disposal stops further decisions; a switch already posted to the handler is not
        // cancelled.
        accessiblePlaceSubscription?.dispose()
        accessiblePlaceSubscription = null
        val placeId = scopeInfo.placeId
        val startTime = scopeInfo.startTime
        val institutionId = scopeInfo.institutionId
        // All three values are required. `startTime` is cleared so a later exit without a new
        // `onEnter` logs no duration.
        if (placeId != null && institutionId != null && startTime != null) {
            scopeInfo.startTime = null
            val endTime = SystemClock.elapsedRealtime()
            // Example: 12,345 ms elapsed gives 12.345, truncated to 12 seconds.
            val duration = ((endTime - startTime) / 1000.0).toLong()
            val context = explorationService.applicationContext
            val firebaseLoggingHelper = FirebaseLoggingHelper(context)
            firebaseLoggingHelper.logLeavingPlace(institutionId, placeId, duration)
        }
    }
}

/*
 * Combines each location with the latest list given to setMessagePoints, recomputes the nearby
 * readings whenever either changes, and shares that one computation between both outputs.
 * nearbyMessagePoints emits every reading one by one; announceableMessagePoints emits the nearest
 * reading only when its message point id differs from the last one emitted.
 */
package com.soldelio.lib.beacons

import com.soldelio.data.routing.LzLocation
import com.soldelio.data.web.MessagePoint
import com.soldelio.lib.NavigationHelper
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * Turns the user's locations into readings of the message points of the current place: every
 * message point near each location, and, for announcing, the nearest one each time it changes.
 */
class MessagePointPipeline(locationStream: Observable<LzLocation>) {
    /**
     * Starts empty so combineLatest can emit with the first location, producing empty lists until
     * points are set.
     */
    private val messagePointsSubject = BehaviorSubject.createDefault<List<MessagePoint>>(emptyList())

    fun setMessagePoints(messagePoints: List<MessagePoint>) {
        messagePointsSubject.onNext(messagePoints)
    }

    /**
     * share keeps one upstream subscription while any subscriber is active, so both outputs see
     * the same computation.
     */
    private val readings: Observable<List<AccessiblePlaceReading.MessagePointReading>> =
        Observable.combineLatest(locationStream, messagePointsSubject) { location, messagePoints ->
            processNearbyMessagePointsByLocation(messagePoints, location)
        }.share()

    val nearbyMessagePoints: Observable<AccessiblePlaceReading.MessagePointReading> =
        readings.flatMapIterable { it }

    /**
     * Empty readings are filtered out before distinctUntilChanged, so leaving and re-entering the
     * same point's range does not announce it again.
     */
    val announceableMessagePoints: Observable<AccessiblePlaceReading.MessagePointReading> =
        readings.filter { it.isNotEmpty() }
            .map { it.first() }
            .distinctUntilChanged { previous, current -> previous.messagePoint.id == current.messagePoint.id }

    companion object {
        /**
         * Readings of the message points whose detection circle meets the location's accuracy
         * circle, on the location's floor when both floors are known, nearest first. The ratio is
         * the share of the accuracy circle inside the detection circle.
         */
        fun processNearbyMessagePointsByLocation(
            messagePoints: List<MessagePoint>,
            location: LzLocation
        ): List<AccessiblePlaceReading.MessagePointReading> =
            messagePoints.asSequence()
                .filter { it.floor == null || location.floor == null || it.floor == location.floor }
                .map { messagePoint ->
                    val distance = messagePoint.location.distanceTo(location).toDouble()
                    // A point 8 m away with detection radius 5 and accuracy 4 passes the distance
                    // filter below (8 < 9); at 10 m it is dropped.
                    AccessiblePlaceReading.MessagePointReading(
                        messagePoint,
                        distance,
                        NavigationHelper.circleContainedRatio(location.accuracy.toDouble(), messagePoint.detectionRadius, distance)
                    )
                }
                .filter { it.distance < it.messagePoint.detectionRadius + location.accuracy }
                .sortedBy { it.distance }
                .toList()
    }
}

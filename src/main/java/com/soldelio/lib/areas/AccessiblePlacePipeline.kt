package com.soldelio.lib.areas

import com.google.common.base.Optional
import com.soldelio.data.place.Place
import com.soldelio.data.routing.LzLocation
import com.soldelio.lib.beacons.AccessiblePlaceReading
import com.soldelio.lib.exploration.scope.placetree.AccessiblePlaceNode
import com.soldelio.lib.exploration.scope.placetree.AccessiblePlaceTree
import com.soldelio.lib.toLatLng
import io.reactivex.rxjava3.core.Observable

/**
 * Combines a stream of [LzLocation] objects with a stream of
 * [Place] lists and emits a reading of the [AccessiblePlaceNode]
 * that contains the current location.
 * The node is taken from the [AccessiblePlaceTree] of the nearest accessible place.
 *
 * A new tree is only loaded when the nearest accessible place changes; otherwise the
 * current tree is reused.
 */
class AccessiblePlacePipeline(
    locations: Observable<LzLocation>,
    explorationPlaces: Observable<List<Place>>,
) {

    companion object {
        private sealed class AccessiblePlaceStreamState {
            object Stay : AccessiblePlaceStreamState()
            data class Change(val place: Place?) : AccessiblePlaceStreamState()
        }
    }

    // current area being used
    var currentPlaceTreeValue = AccessiblePlaceTree.emptyTree
        /**
         * Only this pipeline assigns the tree, after each reading's tree is resolved. The state
         * decision compares against it, so outside writes are blocked.
         */
        private set

    var loading = false

    /**
     * The stream of readings for the area we are currently in
     */
    val nearbyAccessiblePlaces: Observable<Optional<AccessiblePlaceReading.PlaceReading>> =
        locations
            .skip(1) // skip the first location
            .withLatestFrom(explorationPlaces) { location : LzLocation, places : List<Place> ->
                // keep only places with beacons, message points or exploration
                val accessibleOnly = places.filter { it.hasBeacons || it.hasMessagePoints || it.hasExploration }
                // the one we are closest to, ties broken by the distance to its center
                val nearestAccessiblePlaceToCenter = accessibleOnly
                    .sortedWith { p1, p2 ->
                        compareValuesBy(
                            p1,
                            p2,
                            { p -> p.getDistance(location) },
                            { p -> p.getDistanceToCenter(location) },
                        )
                    }
                    .firstOrNull()

                // With no accessible place near, this only changes state once, when the current
                // tree is not already the empty tree. Later locations then fall into Stay and
                // reuse the empty tree instead of emitting it again.
                val streamState : AccessiblePlaceStreamState = if (nearestAccessiblePlaceToCenter == null &&
                    currentPlaceTreeValue != AccessiblePlaceTree.emptyTree) {
                    // we have moved into an inaccessible place
                    AccessiblePlaceStreamState.Change(null)
                } else if (
                    nearestAccessiblePlaceToCenter != null &&
                    !currentPlaceTreeValue.containsPlace((nearestAccessiblePlaceToCenter.id))) {
                    // we have a different place (or are coming out of an inaccessible place)
                    AccessiblePlaceStreamState.Change(nearestAccessiblePlaceToCenter)
                } else {
                    // we are either in the same place or inaccessible place, so no change in state
                    AccessiblePlaceStreamState.Stay
                }

                // The location travels with its state so that the reading below is taken for the
                // same position that chose the tree.
                location to streamState
            }
            // Do not emit any new locations while loading. The current one should cover our needs
            // long enough for any new subtree to finish loading
            .filter {
                // The loading flag is set when a Change with a place starts loading and cleared in
                // the mapping of the loaded tree. If that load never yields a tree, the flag stays
                // set and every later location is dropped.
                loading == false // ignore new locations while another tree is loading
            }
            .flatMap {
                // Each branch returns a stream of one location and tree pair. A Change with a null
                // place and a Stay both reuse a tree already in hand, so only a Change with a
                // place waits on getFor.
                when (it.second) {
                    is AccessiblePlaceStreamState.Change -> {
                        (it.second as AccessiblePlaceStreamState.Change).place?.let { place ->
                            // start loading new area
                            loading = true

                            // create a tree with the new area and return both the location and
                            // the tree together
                            AccessiblePlaceTree
                                .getFor(place)
                                .map { tree ->
                                    loading = false
                                    // The location paired with the tree is the one that started
                                    // the load. Locations that arrived during loading were
                                    // dropped, so this reading can lag the device position.
                                    it.first to tree
                                }
                        } ?: run {
                            // This is `null` when no accessible place is near anymore
                            // (with respect to beacons/scope), so the empty tree is used
                            Observable.just(
                                it.first to AccessiblePlaceTree.emptyTree
                            )
                        }
                    }
                    is AccessiblePlaceStreamState.Stay -> {
                        // there is no change to the state. no asynchronous operation
                        // necessary to get tree, so just return the last known value
                        Observable.just(it.first to currentPlaceTreeValue)
                    }
                }
            }
            .map { (location, tree) ->
                // update the area to the tree that was calculated above
                currentPlaceTreeValue = tree

                // now get the place for this given location based on the latest tree value
                val point = location.toLatLng()
                // A location on the edge of the nearest accessible place can still fall outside
                // every node of its tree. That gives an absent reading even though a tree is
                // loaded.
                val placeNearNow = tree.getPlaceForLatLng(point)
                if (placeNearNow.isPresent()) {
                    Optional.of(
                        AccessiblePlaceReading.PlaceReading(
                        accessiblePlaceNode = placeNearNow.get(),
                        // distance is set to 0 for the place that contains the location
                        distance = 0.0
                    ))
                } else {
                    // the location was not contained by any area in the tree
                    Optional.absent()
                }
            }
            // start with an empty reading and replay the latest one to new subscribers
            .startWith(Observable.just(Optional.absent()))
            .replay(1)
            .refCount()

}

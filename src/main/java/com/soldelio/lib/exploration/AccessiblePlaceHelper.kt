/*
 * Exposes nearby accessible places and the current place tree from one pipeline, fed by the
 * service's location and loaded-places streams.
 */
package com.soldelio.lib.exploration

import com.soldelio.lib.areas.AccessiblePlacePipeline
import com.soldelio.lib.exploration.scope.placetree.AccessiblePlaceTree

/**
 * This is a convenience class for getting accessible places.
 */
class AccessiblePlaceHelper(service: ExplorationService) {

    /**
     * Created on first access, which is when the service's streams are first read.
     */
    private val accessiblePlacePipeline by lazy {
        AccessiblePlacePipeline(service.locationStream, service.loadedPlacesStream)
    }

    val accessiblePlaces by lazy {
        accessiblePlacePipeline.nearbyAccessiblePlaces
    }

    val accessiblePlaceTree: AccessiblePlaceTree
        get() = accessiblePlacePipeline.currentPlaceTreeValue
}

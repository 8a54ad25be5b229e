/*
 * Two kinds of reading, a message point or a place node, each giving the read place's id and a
 * distance.
 */
package com.soldelio.lib.beacons

import com.soldelio.data.web.MessagePoint
import com.soldelio.lib.exploration.scope.placetree.AccessiblePlaceNode

sealed class AccessiblePlaceReading(
    open val placeId : String, // id of the place that was read
    open val distance : Double, // distance to the place
) {
    /**
     * Its placeId is the message point's parent place.
     */
    data class MessagePointReading(
        val messagePoint : MessagePoint,
        override val distance : Double,
        val intersectionRatio : Double,
    ) : AccessiblePlaceReading(
        messagePoint.parentPlace,
        distance
    )

    /**
     * Throws NullPointerException when the node's place id is null.
     */
    data class PlaceReading(
        val accessiblePlaceNode : AccessiblePlaceNode,
        override val distance: Double,
    ) : AccessiblePlaceReading(
        placeId = accessiblePlaceNode.place.id!!,
        distance
    )
}

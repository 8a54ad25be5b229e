/*
 * Answers tree lookups by delegating to the root node, and turns a null match into an absent
 * Optional.
 */
package com.soldelio.lib.exploration.scope.placetree

import com.google.android.gms.maps.model.LatLng
import com.google.common.base.Optional
import com.soldelio.data.routing.LzLocation

class NonEmptyAccessiblePlaceTree (val root: AccessiblePlaceNode) : AccessiblePlaceTree {

    override fun getPlaceForLatLng(latLng: LatLng)
        : Optional<AccessiblePlaceNode> = when (val match = root.getPlaceForLatLng(latLng)) {
        null -> Optional.absent()
        else -> Optional.of(match)
    }

    override fun containsLocation(loc: LzLocation): Boolean = root.contains(loc)

    /**
     * A null id matches nothing and never reaches the node search.
     */
    override fun containsPlace(placeId: String?): Boolean = placeId != null && root.containsPlace(placeId)
}

/*
 * Adapts an indoor place node to an acquisition entry; the address, location and place are all
 * read from the node's place on each access, never copied.
 */
package com.soldelio.data

import com.soldelio.data.place.Place
import com.soldelio.data.routing.LzLocation
import com.soldelio.lib.exploration.scope.placetree.AccessiblePlaceNode

class LocationAcquiredFromIndoorPlace(val accessiblePlaceNode: AccessiblePlaceNode) : LocationAcquisitionEntry() {
    override val address: String?
        get() {
                return accessiblePlaceNode.place.address
        }

    override val location: LzLocation
        get() = accessiblePlaceNode.place.lzLocation

    override fun toPlace(): Place {
        return accessiblePlaceNode.place
    }
}

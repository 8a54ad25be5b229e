/*
 * Pairs a location with its geocoded address and builds the matching acquired-location place once,
 * at construction.
 */
package com.soldelio.data

import android.location.Location
import com.soldelio.data.place.Place
import com.soldelio.data.place.PlaceItem
import com.soldelio.data.routing.LzAddress
import com.soldelio.data.routing.LzLocation

class LocationAcquiredFromGeocoding(override val location : Location, val geocode : LzAddress) : LocationAcquisitionEntry() {
    /**
     * A null address gives an empty default name. Only an LzLocation with a building gets that
     * building as parentId with the place parent type; a non-null floor becomes a one-element
     * list, otherwise the list is empty.
     */
    val place : PlaceItem = PlaceItem(_name= Multilanguage.defaultBuild(geocode.address ?: ""), address = geocode.address, latitude = location.latitude, longitude = location.longitude, category=PlaceItem.CATEGORY_ACQUIRED_LOCATION, source = "User", tags = ArrayList(), verifiedUntil = 0L, innerFloors = InnerFloor.Dict(), indoorMaps = IndoorMap.Dict(), parentId = (location as? LzLocation)?.building, parentType = if (location is LzLocation && (location.building != null)) {PlaceItem.PARENT_TYPE_PLACE} else {null}, inFloor = if (location is LzLocation) {listOfNotNull(location.floor)} else emptyList())
    override val address: String? = geocode.address

    override fun toPlace(): Place {
        return place
    }

}

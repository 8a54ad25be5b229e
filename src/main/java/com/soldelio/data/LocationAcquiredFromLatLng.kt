/*
 * Wraps a bare coordinate as an entry with an empty address and a nameless acquired-location
 * place.
 */
package com.soldelio.data

import android.location.Location
import com.soldelio.data.place.Place
import com.soldelio.data.place.PlaceItem

class LocationAcquiredFromLatLng(val locationLatLng : Location) : LocationAcquisitionEntry() {

    val place : Place

    init {
        // location is the getter below, returning locationLatLng, which the constructor sets
        // before this block runs.
        place = PlaceItem(_name= Multilanguage.defaultBuild(""), latitude = location.latitude, longitude = location.longitude, category=PlaceItem.CATEGORY_ACQUIRED_LOCATION, source = "User", tags = ArrayList(), innerFloors = InnerFloor.Dict(), indoorMaps = IndoorMap.Dict())
    }

    override fun toPlace(): Place {
        return place
    }

    override val address: String
        get() = ""

    override val location: Location
        get() = locationLatLng
}

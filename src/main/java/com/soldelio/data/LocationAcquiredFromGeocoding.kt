package com.soldelio.data

import android.location.Location
import com.soldelio.data.place.Place
import com.soldelio.data.place.PlaceItem
import com.soldelio.data.routing.LzAddress
import com.soldelio.data.routing.LzLocation

class LocationAcquiredFromGeocoding(override val location : Location, val geocode : LzAddress) : LocationAcquisitionEntry() {
    /**
     * Builds the place once, at construction. Building data is filled in only when the location is
     * an LzLocation that has a building. A missing address becomes an empty name.
     */
    val place : PlaceItem = PlaceItem(name= Multilanguage.defaultBuild(geocode.address ?: ""), address = geocode.address, latitude = location.latitude, longitude = location.longitude, name_="1abcdef90b57e4b8f2462710", type = "User", openingHours = Multilanguage.defaultBuild(""), tags = ArrayList(), lastUpdate = 0L, innerFloors = InnerFloor.Dict(), indoorMaps = IndoorMap.Dict(), building = (location as? LzLocation)?.building, buildingGUID = if (location is LzLocation && (location.building != null)) {"Place"} else {null}, floors = if (location is LzLocation) {listOf(location.floor)} else emptyList(), isPublic = false)
    /**
     * Null whenever the geocode has no address.
     */
    override val address: String? = geocode.address

    override fun toPlace(): Place {
        return place
    }

}

package com.soldelio.lib

import com.soldelio.data.place.Place

/**
 * Receives a list of places, or an error signal.
 */
interface PlaceListListener {
    fun onPlaceListObtained(places: List<Place>)
    fun onError()
}

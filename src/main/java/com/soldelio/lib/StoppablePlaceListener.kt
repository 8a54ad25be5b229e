/*
 * Forwards place list callbacks to the wrapped listener until stop() is called; after that, both
 * errors and results are silently dropped.
 */
package com.soldelio.lib

import com.soldelio.data.place.Place

class StoppablePlaceListener(var wrapped: PlaceListListener): PlaceListListener {
    var stopped: Boolean = false

    override fun onError() {
        if (!stopped) wrapped.onError()
    }

    override fun onPlaceListObtained(places: List<Place>) {
        if (!stopped) wrapped.onPlaceListObtained(places)
    }

    fun stop() {
        stopped = true
    }
}

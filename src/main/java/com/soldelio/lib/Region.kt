package com.soldelio.lib

import android.location.Location
import com.google.android.gms.maps.model.LatLng

/**
 * An area on the map that locations and polygons can be tested against.
 */
interface Region {
    fun contains(location: Location): Boolean

    fun intersects(polygon: List<LatLng>): Boolean
}

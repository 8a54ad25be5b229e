/*
 * Converts between platform, map and routing location types and measures distances on the sphere.
 */
package com.soldelio.lib

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil
import com.soldelio.data.routing.LzLocation

fun Location.toLatLng(): LatLng = LatLng(latitude, longitude)

/**
 * A location at the given point, inside the place (building) and floor when they are known.
 */
fun toLzLocation(latLng: LatLng, placeId: String? = null, floor: String? = null): LzLocation {
    val location = LzLocation(placeId, floor)
    location.latitude = latLng.latitude
    location.longitude = latLng.longitude
    return location
}

/**
 * Without a distinct JVM name, this extension would compile to the same static
 * toLzLocation(LatLng, String, String) signature as the function above.
 */
@JvmName("latLngToLzLocation")
fun LatLng.toLzLocation(placeId: String? = null, floor: String? = null): LzLocation =
    toLzLocation(this, placeId, floor)

/**
 * Distance in metres between two points on the globe.
 */
fun distanceTo(from: LatLng, to: LatLng): Float = SphericalUtil.computeDistanceBetween(from, to).toFloat()

/*
 * Models a point with a radius around it, so distances are measured to the edge of that circle.
 */
package com.soldelio.data

import android.location.Location
import com.soldelio.lib.Region

interface GeoPoint {
    val latitude: Double
    val longitude: Double
    val radius: Double

    val location: Location
        get() {
            val location = Location("")
            location.latitude = latitude
            location.longitude = longitude
            return location
        }

    /**
     * Subtracts the radius and clamps at zero, so 150 m from the center with radius 100 gives 50,
     * and any point inside gives 0.
     */
    fun getDistance(location: Location): Double {
        return Math.max(this.getDistanceToCenter(location) - radius, 0.0)
    }

    fun getDistanceToCenter(location: Location): Double {
        return location.distanceTo(this.location).toDouble()
    }

    /**
     * A zero latitude or a zero longitude counts as no location.
     */
    fun hasLocation(): Boolean {
        return latitude != 0.0 && longitude != 0.0
    }

    fun intersectsRegion(region: Region): Boolean

    fun reachableFrom(location: Location): Boolean {
        return true
    }
}

package com.soldelio.lib

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil

open class CircleRegion(open val center : Location, val radius: Double) : Region {

    init {
        // Zero is accepted; only negative radii are rejected.
        if (radius < 0) throw IllegalArgumentException("Radius must be positive")
    }

    override fun contains(location: Location): Boolean {
        return location.distanceTo(center) <= radius
    }

    override fun intersects(polygon: List<LatLng>): Boolean {
        // Check if the center lies inside the polygon.
        if (PolyUtil.containsLocation(center.toLatLng(), polygon, true)) return true

        // With fewer than three vertices there is no area, and a centre outside the shape never
        // counts as intersecting.
        if (polygon.size < 3) return false
        // Check if any edge of the polygon is closer to the center than the radius
        return polygon.zip(polygon.drop(1) + polygon.first()).any{
            PolyUtil.distanceToLine(center.toLatLng(), it.first, it.second) < radius
        }
    }
}

/*
 * Holds one region per builder, rebuilds them around the user on each location update, and finds
 * which region contains a point.
 */
package com.soldelio.lib.exploration

import android.location.Location

import com.soldelio.data.GeoPoint
import com.soldelio.lib.Region
import com.soldelio.lib.RegionProxy
import com.soldelio.lib.UserCenteredRegionBuilder

class RegionSet(private val mRegionBuilders: List<UserCenteredRegionBuilder>) {
    private val mRegions: MutableList<RegionProxy> = ArrayList()
    /**
     * Returns the first matching region in builder order, or null before the first update or when
     * no region intersects the point.
     */
    fun getRegionFor(geoPoint: GeoPoint): Region? {
        for (r in mRegions) {
            if (geoPoint.intersectsRegion(r)) {
                return r
            }
        }
        return null
    }

    fun updateLocationForRegions(l: Location, lastHeading: Float) {
        var l = l
        // Regions are built from the location's bearing, so a fix without a bearing is copied with
        // the last heading instead of modifying the caller's Location.
        if (!l.hasBearing()) {
            val place = Location("")
            place.set(l)
            place.bearing = lastHeading
            l = place
        }
        mRegionBuilders.forEachIndexed { i, builder ->
            builder.userLocation = l
            // Proxies are created once per index and then updated in place, so regions returned
            // earlier remain the same objects.
            if (mRegions.size > i) {
                mRegions[i].updateRegion(builder.build())
            } else {
                val proxy = RegionProxy(builder.build())
                mRegions.add(proxy)
            }
        }
    }

}

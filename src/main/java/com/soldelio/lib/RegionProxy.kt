package com.soldelio.lib

import android.location.Location
import com.google.android.gms.maps.model.LatLng

/**
 * A region whose shape can be replaced while holders keep the same instance.
 */
class RegionProxy(private var region: Region) : Region {

    fun updateRegion(region: Region) {
        this.region = region
    }

    override fun contains(location: Location): Boolean = region.contains(location)

    override fun intersects(polygon: List<LatLng>): Boolean = region.intersects(polygon)
}

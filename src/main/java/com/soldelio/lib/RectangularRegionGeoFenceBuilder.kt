package com.soldelio.lib

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.PolyUtil
import java.security.InvalidParameterException

/**
 * Builds a fence on the loaded bounds: the inner rectangle keeps the centre of the outer bounds and
 * spans the given proportion of its height and width.
 */
class RectangularRegionGeoFenceBuilder {
    private lateinit var mListener: IGeoFence.Listener
    private var mOuterBounds: LatLngBounds? = null
    private var mInnerRadiusProportion = 1.0

    fun setListener(listener: IGeoFence.Listener): RectangularRegionGeoFenceBuilder {
        mListener = listener
        return this
    }

    fun setInnerRadiusProportion(proportion: Double): RectangularRegionGeoFenceBuilder {
        if (proportion < 0 || proportion > 1) {
            throw InvalidParameterException("Proportion must be within [0, 1]")
        }
        mInnerRadiusProportion = proportion
        return this
    }

    fun setOuterBounds(bounds: LatLngBounds): RectangularRegionGeoFenceBuilder {
        mOuterBounds = bounds
        return this
    }

    fun build(): IGeoFence {
        val outer = mOuterBounds ?: throw IllegalStateException("Outer bounds have not been set")
        val center = outer.center
        val halfLat = (outer.northeast.latitude - outer.southwest.latitude) / 2 * mInnerRadiusProportion
        val halfLng = (outer.northeast.longitude - outer.southwest.longitude) / 2 * mInnerRadiusProportion
        val inner = LatLngBounds(
            LatLng(center.latitude - halfLat, center.longitude - halfLng),
            LatLng(center.latitude + halfLat, center.longitude + halfLng)
        )
        val fence = SimpleGeoFence(RectangularRegion(inner))
        fence.setListener(mListener)
        return fence
    }

    private class RectangularRegion(private val bounds: LatLngBounds) : Region {
        private val corners = listOf(
            bounds.southwest,
            LatLng(bounds.southwest.latitude, bounds.northeast.longitude),
            bounds.northeast,
            LatLng(bounds.northeast.latitude, bounds.southwest.longitude)
        )

        override fun contains(location: Location): Boolean = bounds.contains(location.toLatLng())

        override fun intersects(polygon: List<LatLng>): Boolean =
            polygon.any { bounds.contains(it) } || corners.any { PolyUtil.containsLocation(it, polygon, true) }
    }
}

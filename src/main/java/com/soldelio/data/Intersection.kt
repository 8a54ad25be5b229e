/*
 * Models a road intersection as a geographic point together with the ways that meet there, read by
 * Jackson from "lat" and "lng" keys. It takes part in GeoPoint with a fixed radius. Region
 * membership is decided by copying its coordinates into an Android Location and asking the region.
 */
package com.soldelio.data

import android.location.Location
import com.fasterxml.jackson.annotation.JsonProperty
import com.soldelio.lib.Region
import java.io.Serializable

data class Intersection(
    val id : Long,
    @JsonProperty("lat") override var latitude : Double,
    @JsonProperty("lng") override var longitude : Double,
    var ways : MutableList<IntersectingWay> ) : Serializable, GeoPoint {



    data class IntersectingWay(
        @JsonProperty("name") val name : String? = null,
        @JsonProperty("type") val type : String? = null,
        val direction : Double = 0.0
    ) {
    }

    /**
     * Each override only forwards to ArrayList, so this behaves exactly like a plain ArrayList of
     * Intersection.
     */
    class List : ArrayList<Intersection>() {
        override val size : Int
            get() = super.size
        override operator fun contains(element: Intersection): Boolean {
            return super.contains(element)
        }
        override fun indexOf(element: Intersection): Int {
            return super.indexOf(element)
        }
        override fun lastIndexOf(element: Intersection): Int {
            return super.lastIndexOf(element)
        }
        override fun removeAt(index: Int) : Intersection {
            return super.removeAt(index)
        }
        override fun remove(element: Intersection) : Boolean {
            return super.remove(element)
        }

    }

    override val radius: Double = BOUNDING_RADIUS

    override fun intersectsRegion(region: Region): Boolean {
        // Only latitude and longitude are passed to the region, so the radius plays no part in
        // this test.
        return (region.contains(Location("").apply {
            latitude = this@Intersection.latitude
            longitude = this@Intersection.longitude
        }))
    }

    companion object {
        private const val BOUNDING_RADIUS = 8.0
    }
}

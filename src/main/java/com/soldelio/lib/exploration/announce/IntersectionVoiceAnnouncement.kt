/*
 * Announcement tied to an intersection that also acts as a GeoPoint by forwarding its position and
 * distance queries to the intersection. It keeps the base region-and-cooldown rule with a
 * two-minute cooldown. It stays valid while the geofence is active and forceInvalid is false.
 */
package com.soldelio.lib.exploration.announce

import android.location.Location

import com.soldelio.data.GeoPoint
import com.soldelio.data.Intersection
import com.soldelio.lib.IGeoFence
import com.soldelio.lib.Region

import java.util.concurrent.TimeUnit

class IntersectionVoiceAnnouncement(private val geoFence: IGeoFence, val intersection: Intersection) : VoiceAnnouncement(), GeoPoint {

    init {
        setCooldown(2, TimeUnit.MINUTES)
    }

    override val latitude: Double
        get() = intersection.latitude

    override val location: Location
        get() = intersection.location

    override val radius: Double
        get() = intersection.radius

    override val longitude: Double
        get() = intersection.longitude

    var forceInvalid : Boolean = false

    override fun hasLocation(): Boolean {
        return intersection.hasLocation()
    }

    override fun intersectsRegion(region: Region): Boolean {
        return intersection.intersectsRegion(region)
    }

    override fun reachableFrom(location: Location): Boolean {
        return intersection.reachableFrom(location)
    }

    override fun getDistance(location: Location): Double {
        return intersection.getDistance(location)
    }

    override fun getDistanceToCenter(location: Location): Double {
        return intersection.getDistanceToCenter(location)
    }

    override fun isValid(): Boolean {
        return geoFence.isActive && !forceInvalid
    }

    /**
     * Equality and hash use only the intersection, so two announcements with different geofences
     * or status still collapse to one entry in sets and maps.
     */
    override fun equals(other: Any?): Boolean {
        if (other is IntersectionVoiceAnnouncement){
            return (other.intersection == intersection)
        }
        return false
    }

    override fun hashCode(): Int {
        return intersection.hashCode()
    }

}

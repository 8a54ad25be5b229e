/*
 * Matches the user to one way by comparing bearings, or returns null.
 */
package com.soldelio.lib

import android.location.Location
import com.soldelio.data.Intersection

/**
 * Estimates which of the ways meeting at an intersection the user is on. Each way has the direction
 * in which it leaves the intersection: the user is taken to be on the way that points towards the
 * user from the intersection, or, when the user is at the intersection itself, on the way lying
 * along the user's heading.
 */
object CurrentStreetInIntersectionEstimator {
    /**
     * Metres, as Location.distanceTo returns; when the user is closer than this, the user's own
     * heading is used.
     */
    private const val AT_INTERSECTION_DISTANCE = 5f
    private const val MAX_ANGLE_DIFFERENCE = 45.0

    fun estimateIntersectingWay(intersection: Intersection, userLocation: Location): Intersection.IntersectingWay? {
        if (intersection.ways.isEmpty()) return null
        val helper = NavigationHelper()
        val center = Location("").apply {
            latitude = intersection.latitude
            longitude = intersection.longitude
        }
        val useHeading = center.distanceTo(userLocation) < AT_INTERSECTION_DISTANCE
        // At the intersection without a heading there is nothing to compare, so no way is chosen.
        if (useHeading && !userLocation.hasBearing()) return null
        val reference = if (useHeading) userLocation.bearing.toDouble() else center.bearingTo(userLocation).toDouble()

        // For example, a heading of 10 and a helper result of 175 for a way give min(175, 5) = 5,
        // so that way matches even though it points backwards.
        val (way, difference) = intersection.ways.map { way ->
            val toWay = helper.smallestAngleBetweenBearings(reference, way.direction)
            // Along the heading, a way counts in either direction.
            val difference = if (useHeading) minOf(toWay, 180 - toWay) else toWay
            Pair(way, difference)
        }.minByOrNull { it.second } ?: return null
        // A best difference above 45 degrees means no way fits well enough, so the result is null.
        return if (difference <= MAX_ANGLE_DIFFERENCE) way else null
    }
}

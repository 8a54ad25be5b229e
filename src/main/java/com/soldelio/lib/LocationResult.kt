package com.soldelio.lib

import com.soldelio.data.routing.LzLocation

/**
 * A location estimated from beacons: error is the estimated distance error in metres and radius
 * the detection radius of the beacons involved.
 */
data class LocationResult(
    val location: LzLocation,
    val error: Double,
    val radius: Double,
    val shouldConsiderSpeedToProject: Boolean = true
)

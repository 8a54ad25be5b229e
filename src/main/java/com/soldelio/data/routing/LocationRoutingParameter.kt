/*
 * Turns a location into a routing parameter formatted as "latitude,longitude".
 */
package com.soldelio.data.routing

import android.location.Location

class LocationRoutingParameter(
    private val location: Location
) : RoutingParameter {

    override fun toStringParameter(): String {
        return "${location.latitude},${location.longitude}"
    }
}

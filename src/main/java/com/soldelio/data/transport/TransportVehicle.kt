/*
 * Models one vehicle or arrival entry read from JSON, with its route, stop, position, timing and
 * delay data. Most fields are var and can be reassigned after construction, and every field except
 * the first three has a default value.
 */
package com.soldelio.data.transport

import com.fasterxml.jackson.annotation.JsonProperty
import com.soldelio.data.LzProperty
import com.soldelio.data.Multilanguage
import com.soldelio.data.web.OpeningHours

/**
 * Only vehicleId, routeName and title lack defaults. Distance defaults to 0.0, while latitude,
 * longitude, remainingTime and estimatedTime default to null, so callers must null-check position
 * and timing.
 */
data class TransportVehicle(
        @JsonProperty("vehicleId")
        var vehicleId: String,
        @JsonProperty("routeName")
        val routeName: String,
        @JsonProperty("title")
        val title: Multilanguage,
        @JsonProperty("distance")
        val distance: Double = 0.0,
        @JsonProperty("estimatedTime")
        var estimatedTime: String? = null,
        @JsonProperty("remainingTime")
        var remainingTime: Double? = null,
        @JsonProperty("message")
        var message: String = "",
        @JsonProperty("delayed")
        var delayed: Boolean = false,
        @JsonProperty("opening_hours")
        var opening_hours: OpeningHours? = null,
        @JsonProperty("properties")
        var properties: List<LzProperty>? = null,
        @JsonProperty("route")
        var route: String = "",
        @JsonProperty("routeDirection")
        var routeDirection: String = "",
        @JsonProperty("latitude")
        var latitude: Double? = null,
        @JsonProperty("longitude")
        var longitude: Double? = null,
        @JsonProperty("stopName")
        var stopName: String? = "",
        @JsonProperty("stopId")
        var stopId: String = "",
        @JsonProperty("finalDestination")
        var finalDestination: String? = "",
        @JsonProperty("source")
        val source: String? = "",
        @JsonProperty("icon")
        val icon: String? = "",
) : Transport {
    /**
     * The id is route, not vehicleId, so several vehicles on one route report the same id, and an
     * entry with the default route has an empty id.
     */
    override val id: String
        get() = route
}

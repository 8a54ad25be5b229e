/*
 * Holds a route's points string and optional overview point list, read from JSON.
 */
package com.soldelio.data.routing

import com.fasterxml.jackson.annotation.JsonProperty

data class RoutingPolyline(
    @JsonProperty("points") val points: String,
    @JsonProperty("overview_points") val overviewPoints: List<PointLocation>?
)

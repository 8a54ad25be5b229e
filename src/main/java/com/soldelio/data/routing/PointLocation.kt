package com.soldelio.data.routing

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * One point of a step's polyline.
 */
data class PointLocation(
    @JsonProperty("lat") val latitude: Double,
    @JsonProperty("lng") val longitude: Double
)

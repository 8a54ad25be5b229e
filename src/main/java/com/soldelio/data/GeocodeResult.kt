package com.soldelio.data

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * One match of the geocoding endpoint; only the coordinates are read.
 */
data class GeocodeResult(
    @JsonProperty("lat") val latitude: Double,
    @JsonProperty("lng") val longitude: Double
)

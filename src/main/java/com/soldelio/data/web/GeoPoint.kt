/*
 * Holds a latitude/longitude pair mapped from the JSON keys "lat" and "lng", with an optional
 * floor and linked MessagePoint.
 */
package com.soldelio.data.web

import com.fasterxml.jackson.annotation.JsonProperty

data class GeoPoint(@JsonProperty("lat") val latitude: Double,
                    @JsonProperty("lng") val longitude: Double,
                    @JsonProperty("floor") val floor: String?,
                    @JsonProperty("associatedMessagePoint") val associatedMessagePoint: MessagePoint? = null)

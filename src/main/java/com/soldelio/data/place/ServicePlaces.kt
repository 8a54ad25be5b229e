/*
 * Pairs a service id with place ids, mapped from the JSON keys "service" and "places".
 */
package com.soldelio.data.place

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class ServicePlaces(
        @JsonProperty("service") val id: String,
        @JsonProperty("places") var places: List<String>?
) : Serializable

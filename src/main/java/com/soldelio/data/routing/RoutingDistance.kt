/*
 * Wraps a distance in meters, deserialized by Jackson from the "value" field.
 */
package com.soldelio.data.routing

import com.fasterxml.jackson.annotation.JsonProperty

data class RoutingDistance(
    @JsonProperty("value") val value: Double // In meters
)

/*
 * Wraps a duration in seconds, deserialized by Jackson from the "value" field.
 */
package com.soldelio.data.routing

import com.fasterxml.jackson.annotation.JsonProperty

data class RoutingDuration(
    @JsonProperty("value") val value: Double // In seconds
)

/*
 * Holds address data read from JSON fields; address, street and countryCode are nullable, and
 * countryCode defaults to null when constructed.
 */
package com.soldelio.data.routing

import com.fasterxml.jackson.annotation.JsonProperty

data class LzAddress(
    @JsonProperty("address") val address: String?,
    @JsonProperty("street") val street: String?,
    @JsonProperty("municipality") val municipality: String,
    @JsonProperty("city") val city: String,
    @JsonProperty("region") val region: String,
    @JsonProperty("countryCode") val countryCode: String? = null
)

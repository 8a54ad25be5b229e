/*
 * Jackson-bound response carrying a single url string from the url key.
 */
package com.soldelio.data

import com.fasterxml.jackson.annotation.JsonProperty

data class MapUrlResponse(
    @JsonProperty("url") val url: String
)

package com.soldelio.data

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The street nearest to a point, as answered by the nearest-street endpoint.
 */
data class WhereIAmResult(
    @JsonProperty("street") val street: String? = null
)

/*
 * Jackson-bound record of message point sets keyed by string, plus a lastUpdate long.
 */
package com.soldelio.data

import com.fasterxml.jackson.annotation.JsonProperty
import java.util.HashMap

data class MessagePointDistancesDTO(
    @JsonProperty("lastUpdate") val lastUpdate: Long,
    @JsonProperty("steps") val steps: HashMap<String, SingleMessagePointSet>
)

/*
 * Jackson-mapped response with one assistanceRoom string, defaulting to empty.
 */
package com.soldelio.data

import com.fasterxml.jackson.annotation.JsonProperty

data class LzAssistanceRoomResponse (
    @JsonProperty("assistanceRoom") val assistanceRoom: String = ""
)

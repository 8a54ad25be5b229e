package com.soldelio.data

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A past video call: when it was connected ("yyyy-MM-dd HH:mm" or "yyyy-MM-dd") and how many
 * seconds it lasted.
 */
data class VideoCallHistory(
    @JsonProperty("dateConnection") val dateConnection: String = "",
    @JsonProperty("connectionTime") val connectionTime: Long = 0
)

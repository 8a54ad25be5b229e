/*
 * Pairs day names with times; when times is missing it defaults to an empty list.
 */
package com.soldelio.data.transport

import com.fasterxml.jackson.annotation.JsonProperty

data class StaticScheduleByDays(
    @JsonProperty("days")
    val days: List<String>,
    @JsonProperty("times")
    val times: List<String> = emptyList(),
)

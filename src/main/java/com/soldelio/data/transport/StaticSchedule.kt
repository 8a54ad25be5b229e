/*
 * Holds one line's timetable as deserialized from JSON, with times grouped by days plus today's
 * and next schedule strings.
 */
package com.soldelio.data.transport

import com.fasterxml.jackson.annotation.JsonProperty
import com.soldelio.data.Multilanguage

data class StaticSchedule(
    @JsonProperty("line")
    val line: String,
    @JsonProperty("routeDirection")
    val routeDirection: String,
    @JsonProperty("schedule")
    val staticScheduleByDays: List<StaticScheduleByDays>,
    @JsonProperty("source")
    val source: String,
    @JsonProperty("title")
    val title: Multilanguage,
    @JsonProperty("today_schedule")
    val todaySchedule: String,
    @JsonProperty("next_schedule")
    val nextSchedule: String,
): Transport {
    /**
     * The id is just line, so two schedules for the same line in different directions share one
     * id.
     */
    override val id: String
        get() = line
}

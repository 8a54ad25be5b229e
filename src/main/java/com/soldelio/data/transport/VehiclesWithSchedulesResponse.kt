/*
 * Jackson target for a response pairing realtime vehicles with static schedules, each list
 * defaulting to null.
 */
package com.soldelio.data.transport

import com.fasterxml.jackson.annotation.JsonProperty

data class VehiclesWithSchedulesResponse (
        @JsonProperty("realtimeSchedules")
        val realtimeSchedules: List<TransportVehicle>? = null,
        @JsonProperty("schedules")
        val schedulesList: List<StaticSchedule>? = null)

/*
 * Serializable assistance settings that Jackson binds from JSON keys identical to each property
 * name.
 */
package com.soldelio.data

import com.fasterxml.jackson.annotation.JsonProperty
import com.soldelio.data.web.OpeningHours
import java.io.Serializable

data class AssistanceConfig(
    @JsonProperty("assistanceTimeZone")           val assistanceTimeZone: String,
    @JsonProperty("assistanceRestrictions")       val assistanceRestrictions: List<String> = listOf(),
    @JsonProperty("availableAssistanceLanguages") val availableAssistanceLanguages: List<String>,
    @JsonProperty("availableAssistanceTypes")     val availableAssistanceTypes: List<String>,
    @JsonProperty("availableAssistanceHours")     val availableAssistanceHours: OpeningHours?
): Serializable

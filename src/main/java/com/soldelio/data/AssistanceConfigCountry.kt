/*
 * Holds one country's assistance settings, read from JSON by Jackson, and decides whether
 * assistance is on for the signed-in user. enabled reads the current Firebase user each time it is
 * accessed. toAssistanceConfig passes on only the time zone, restrictions, languages, types and
 * hours, and drops the wallet minimum and access fields.
 */
package com.soldelio.data

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.auth.FirebaseAuth
import com.soldelio.data.web.OpeningHours
import java.io.Serializable

data class AssistanceConfigCountry(
  @JsonProperty("assistanceTimeZone") val assistanceTimeZone: String = "",
  @JsonProperty("assistanceRestrictions") val assistanceRestrictions: List<String> = emptyList(),
  @JsonProperty("availableAssistanceLanguages") val availableAssistanceLanguages: List<String>,
  @JsonProperty("availableAssistanceTypes") val availableAssistanceTypes: List<String>,
  @JsonProperty("availableAssistanceHours") val availableAssistanceHours: OpeningHours?,
  @JsonProperty("minimumInWallet") val minimumInWallet: Int,
  @JsonProperty("allowedUsers") val allowedUsers: List<String> = emptyList(),
  @JsonProperty("availableFor") val availableFor: String = "nothing"
) : Serializable {

  /**
   * For example, with availableFor "someUsers" and allowedUsers ["a1"], only uid "a1" gets true.
   * No user, or an unrecognised availableFor value, gives false.
   */
  val enabled: Boolean
    get() {
      val uid = FirebaseAuth.getInstance().currentUser?.uid
      if (uid.isNullOrBlank()) return false
      return when(availableFor) {
        "nothing" -> false
        "all" -> true
        "someUsers" -> allowedUsers.contains(uid)
        else -> false
      }
    }

  fun toAssistanceConfig() = AssistanceConfig(
      assistanceTimeZone,
      assistanceRestrictions,
      availableAssistanceLanguages,
      availableAssistanceTypes,
      availableAssistanceHours
  )
}

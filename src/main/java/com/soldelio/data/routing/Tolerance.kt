/*
 * Holds four JSON-mapped tolerance doubles for indoor, indoorOutdoor, outdoorGeneral and
 * outdoorSoldelio, none with defaults.
 */
package com.soldelio.data.routing

import com.fasterxml.jackson.annotation.JsonProperty

data class Tolerance (
    @JsonProperty("indoor")
    val indoor: Double,
    @JsonProperty("indoorOutdoor")
    val indoorOutdoor: Double,
    @JsonProperty("outdoorGeneral")
    val outdoorGeneral: Double,
    @JsonProperty("outdoorSoldelio")
    val outdoorSoldelio: Double
)

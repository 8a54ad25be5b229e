package com.soldelio.data.web

import com.fasterxml.jackson.annotation.JsonProperty
import com.soldelio.data.Multilanguage
import java.io.Serializable

/**
 * The dialog offered when the user comes near a place or event: its message, optional button
 * labels, an optional multimedia id for the banner and the radius in metres that triggers it.
 */
data class PopupInfo(
    @JsonProperty("message") val message: Multilanguage = Multilanguage(),
    @JsonProperty("acceptButton") val acceptButton: Multilanguage? = null,
    @JsonProperty("dismissButton") val dismissButton: Multilanguage? = null,
    @JsonProperty("image") val image: String? = null,
    @JsonProperty("radius") val radius: Double? = null
) : Serializable

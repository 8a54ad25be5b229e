/*
 * Immutable, serializable link plus a flag for opening it in the browser.
 */
package com.soldelio.data

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class LzURL(
    @JsonProperty("url") val url: String,
    @JsonProperty("openInBrowser") val openInBrowser: Boolean
) : Serializable

/*
 * Every field has a default, so a Rating built without arguments has zero stars, an empty type, no
 * comment, and the construction time in milliseconds.
 */
package com.soldelio.data.web

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * A user's rating of a place or of the app, stored under ratings/<place>/<user>; the
 * modification date is the creation time in milliseconds.
 */
data class Rating(
    @JsonProperty("stars") val stars: Int = 0,
    @JsonProperty("type") val type: String = "",
    @JsonProperty("comment") val comment: String? = null,
    @JsonProperty("modificationDate") val modificationDate: Long = System.currentTimeMillis()
) : Serializable {
    companion object {
        /**
         * The strings meant for type: PLACE or SOLDELIO.
         */
        enum class Type(val id: String) {
            PLACE("place"),
            SOLDELIO("lz")
        }
    }
}

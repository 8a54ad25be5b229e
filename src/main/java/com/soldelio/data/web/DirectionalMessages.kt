/*
 * Holds an optional localized message for each of eight compass directions, read from JSON fields
 * of the same names, and picks one by a numbered section.
 */
package com.soldelio.data.web

import com.fasterxml.jackson.annotation.JsonProperty
import com.soldelio.data.Multilanguage

import org.parceler.Parcel

@Parcel
data class DirectionalMessages(
        @JsonProperty("north") val north: Multilanguage?,
        @JsonProperty("northeast") val northeast: Multilanguage?,
        @JsonProperty("east") val east: Multilanguage?,
        @JsonProperty("southeast") val southeast: Multilanguage?,
        @JsonProperty("south") val south: Multilanguage?,
        @JsonProperty("southwest") val southwest: Multilanguage?,
        @JsonProperty("west") val west: Multilanguage?,
        @JsonProperty("northwest") val northwest: Multilanguage?
) {
        fun getMessageBySection(section: Int): Multilanguage? {
                // Values outside 0..8 throw instead of returning null.
                if (section < 0 || section > 8) {
                        throw RuntimeException("The section must be between 0 and 8")
                }
                // Sections run counterclockwise from east: 1 is east, 3 north, 5 west and 7 south,
                // while 0 and 8 both fall through to southeast.
                return when (section) {
                        1 -> east
                        2 -> northeast
                        3 -> north
                        4 -> northwest
                        5 -> west
                        6 -> southwest
                        7 -> south
                        else -> southeast
                }
        }
}

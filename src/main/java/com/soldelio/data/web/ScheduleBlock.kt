/*
 * Holds one timed schedule entry as read from JSON, with a title in several languages and an
 * optional associatedLzPoint; a shared comparator sorts entries by their times.
 */
package com.soldelio.data.web

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.soldelio.data.Multilanguage
import com.soldelio.data.place.Place
import java.io.Serializable

/**
 * An entry of a place's or event's schedule (line-up). Dates are epoch seconds; the related place
 * is looked up later and kept out of JSON and serialization.
 */
data class ScheduleBlock(
    @JsonProperty("id") var id: String? = null,
    @JsonProperty("title") val title: Multilanguage = Multilanguage(),
    @JsonProperty("startDate") val startDate: Long = 0,
    @JsonProperty("endDate") val endDate: Long = 0,
    @JsonProperty("associated_lzPoint") val associatedLzPoint: String? = null
) : Serializable {

    /**
     * Set after parsing; because it is transient, it is null again after Java deserialization and
     * must be looked up anew.
     */
    @JsonIgnore
    @Transient
    var cachedPlace: Place? = null

    /**
     * A missing id sorts before any present one, since compareBy puts null first.
     */
    companion object {
        /**
         * Orders by start, then end, then id and title, so distinct blocks never compare equal in
         * a sorted set.
         */
        val comparatorByInitialDate: Comparator<ScheduleBlock> =
            compareBy<ScheduleBlock>({ it.startDate }, { it.endDate }, { it.id }, { it.title.toString() })
    }
}

/*
 * Holds one event as read from JSON by Jackson and passed between Android components through
 * Parceler: a start and end instant in epoch seconds, read in a named time zone (by default
 * America/Santiago), a map point with a radius, and optional schedule, opening hours and popup
 * data. The calendars, the Location and the happening and welcome checks are derived from the
 * stored fields. They are marked JsonIgnore so they stay out of the JSON. isWelcomable builds on
 * isHappening, which compares the stored window against the device clock.
 */
package com.soldelio.data.web

import android.location.Location
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.soldelio.data.AssistanceConfig
import com.soldelio.data.LzProperty
import com.soldelio.data.Multilanguage
import com.soldelio.data.place.ServicePlaces
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import org.parceler.Parcel

@Parcel
data class Event(
        var id: String? = null,
        @JsonProperty("title") var title: Multilanguage = Multilanguage.defaultBuild(""),
        @JsonProperty("place") var placeId: String,
        @JsonProperty("services") var servicePlaces: List<ServicePlaces>? = null,
        @JsonProperty("startDate") val startDate: Long,
        @JsonProperty("endDate") val endDate: Long,
        @JsonProperty("localTimeZone") val localTimeZone: String="America/Santiago",
        @JsonProperty("description") val description: Multilanguage?=null,
        @JsonProperty("lat") val lat: Double = 0.0,
        @JsonProperty("lng") val lng: Double = 0.0,
        @JsonProperty("radius") val radius: Double = 100.0,
        @JsonProperty("schedule") val schedule: List<ScheduleBlock>? = null,
        @JsonProperty("openingHours") val openingHours: OpeningHours? = null,
        @JsonProperty("properties") val properties: LzProperty.List = LzProperty.List(),
        @JsonProperty("published") val published: Boolean = false,
        @JsonProperty("popup") val popup: PopupInfo? = null,

        @JsonProperty("country") val country: String? = null,
        @JsonProperty("head_multimedia") val headMultimedia: Multilanguage? = null,
        @JsonProperty("assistanceConfig") val assistanceConfig: AssistanceConfig? = null,
        @JsonProperty("parentInstitution")  val parentInstitution: String? = null,
        @JsonProperty("userCreator")  val userCreator: String? = null
) {
    companion object {
        const val PRELOAD_RADIUS_M = 10000000
    }

    // Dates are stored in epoch seconds
    private fun dateAsCalendar(date: Long): Calendar {
        // getInstance starts at the current time, but the next line replaces it, so only the
        // returned type matters.
        val cal = Calendar.getInstance()
        // Date takes milliseconds, so seconds are multiplied by 1000 as a Long. For example,
        // 1700000000 becomes 1700000000000 ms.
        cal.time = Date(date*1000)
        // Setting the zone after the time keeps the same instant. Only field values such as
        // HOUR_OF_DAY and DAY_OF_MONTH are shown in the event's local zone.
        cal.timeZone = TimeZone.getTimeZone(localTimeZone)
        return cal
    }

    /**
     * Each read builds a new Calendar, so a caller may change the returned one without touching
     * the event.
     */
    @get:JsonIgnore
    val startDateAsCalendar: Calendar get() = dateAsCalendar(startDate)

    @get:JsonIgnore
    val endDateAsCalendar: Calendar get() = dateAsCalendar(endDate)

    /**
     * Built once, when the Event is constructed, from the values those four fields hold at that
     * moment.
     */
    @get:JsonIgnore
    val dataCreator: DataCreator = DataCreator(
            placeId,
            parentInstitution,
            id,
            userCreator
    )

    /**
     * Builds a new Location on every read, setting only latitude and longitude. With no
     * coordinates in the JSON this is 0.0, 0.0.
     */
    @get:JsonIgnore
    val location: Location get() {
        val L = Location("")
        L.latitude = lat
        L.longitude = lng
        return L
    }

    @JsonIgnore
    fun isHappening(): Boolean {
        // Both bounds are inclusive and compared in milliseconds. With startDate 100 and endDate
        // 200, this is true for clock values from 100000 to 200000 ms.
        val nowT = System.currentTimeMillis()
        return ( ( startDate*1000 <= nowT ) and (nowT <= endDate*1000) )
    }

    /**
     * A published event that is under way and has a popup greets the user who comes near it.
     */
    @get:JsonIgnore
    val isWelcomable: Boolean get() = published && isHappening() && popup != null

}

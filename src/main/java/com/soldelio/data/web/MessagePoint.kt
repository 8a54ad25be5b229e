/*
 * Describes a point tied to a parent place. It is read from JSON, can announce itself, and tests
 * whether a device location lies within its detection radius. Its coordinates are turned lazily
 * into an Android Location and then an LzLocation, while the Place fields are excluded from JSON.
 */
package com.soldelio.data.web

import android.location.Location
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.soldelio.data.Multilanguage
import com.soldelio.data.place.Place
import com.soldelio.data.routing.LzLocation
import com.soldelio.data.routing.toLzLocation
import com.soldelio.lib.exploration.Announceable
import org.parceler.Parcel

@Parcel
data class MessagePoint(var id: String? = null,
                        @JsonProperty("parentPlace") val parentPlace: String,
                        @JsonProperty("associatedPlace") val associatedPlace: String?,
                        @JsonProperty("associatedBeacon") val associatedBeacon: String?,
                        @JsonProperty("lat") val latitude: Double,
                        @JsonProperty("lng") val longitude: Double,
                        @JsonProperty("defaultMessage") var defaultMessage: Multilanguage?,
                        @JsonProperty("proximity") val proximity: String? = null,
                        @JsonProperty("radius") val radius: Double? = null,
                        @JsonProperty("floor") var floor: String? = null,
                        @JsonProperty("directionalMessages") var directionalMessages: DirectionalMessages? = null,
                        @JsonIgnore var parentPlaceInstance: Place? = null,
                        @JsonIgnore var place: Place? = null,
                        @JsonIgnore var geoPoint: GeoPoint? = null
) : Announceable {

    /**
     * A set place takes precedence over defaultMessage, and with neither set the result is an
     * empty string.
     */
    override fun getAnnouncementString(): String {
        if (this.place != null) {
            return this.place!!.getAnnouncementString()
        }
        if (this.defaultMessage != null) {
            return this.defaultMessage.toString()
        }
        return ""
    }

    // Falls back to 1.5 when no radius is given
    val detectionRadius: Double = this.radius ?: 1.5

    /**
     * Built once on first access; latitude and longitude are vals, so the cached value stays
     * current.
     */
    @delegate:JsonIgnore
    val location: Location by lazy {
        val loc = Location("")
        loc.latitude = this@MessagePoint.latitude
        loc.longitude = this@MessagePoint.longitude
        return@lazy loc
    }

    /**
     * Reads floor only at first access, so later assignments to the var floor are not reflected
     * here.
     */
    val lzLocation: LzLocation by lazy {
        location.toLzLocation(parentPlace, floor)
    }

    /**
     * Distance is in metres and the test is strict: with no radius given, a point exactly 1.5 m
     * away is not close.
     */
    fun isCloseTo(location: Location): Boolean {
        return this.location.distanceTo(location) < detectionRadius
    }
}

/*
 * Contract for a map place that can be located, announced and matched against text, bundling
 * identity, categories, indoor floors and maps, schedule, accessibility flags and parent links.
 * Its default members derive routing location, announcement text, welcome status and radius from
 * the abstract properties. Implementers supply the hit test, text scoring and unique naming.
 */
package com.soldelio.data.place

import com.fasterxml.jackson.annotation.JsonIgnore
import com.google.android.gms.maps.model.LatLng
import com.soldelio.data.AssistanceConfig
import com.soldelio.data.GeoPoint
import com.soldelio.data.IndoorMap
import com.soldelio.data.InnerFloor
import com.soldelio.data.LzProperty
import com.soldelio.data.Multilanguage
import com.soldelio.data.routing.LzLocation
import com.soldelio.data.routing.toLzLocation
import com.soldelio.data.web.DataCreator
import com.soldelio.data.web.OpeningHours
import com.soldelio.data.web.PopupInfo
import com.soldelio.data.web.ScheduleBlock
import com.soldelio.lib.exploration.Announceable
import com.soldelio.ui.LatLngContainer
import java.io.Serializable
import java.util.ArrayList

interface Place : Serializable, GeoPoint, Announceable, LatLngContainer {

    /**
     * Only a parentType of exactly "Place" attaches parentId and the first inFloor entry (null
     * when that list is empty); any other value, including null, gives a bare location.
     */
    val lzLocation: LzLocation
        get() = when (parentType) {
            "Place" -> location.toLzLocation(parentId, inFloor.firstOrNull())
            else -> location.toLzLocation()
        }

    var externalId: String?
    var id: String?
    var localizedCategory: String
    var userAttribute: String
    var showCategory: Boolean
    val indoorOutdoorType: IndoorOutdoor
    var serviceCategoryNames: ArrayList<String>
    val hasBeacons: Boolean
    val hasExploration: Boolean
    val name: String
    val source: String
    val verifiedUntil: Long
    val tags: List<String>?
    val category: String
    val generalCategory: String?
    val polygons: List<String>?
    val relatedPlacesTitle: Multilanguage?
    val relatedPlaces: List<String>
    val indoorMaps: Map<String, IndoorMap?>
    val innerFloors: Map<String, InnerFloor>
    val inFloor: List<String>
    val address: String?
    val properties: List<LzProperty>?
    val schedule: List<ScheduleBlock>?
    val scheduleTimezone: String?
    val summary: String?
    val userDescription: String
    val announceExternalPlaces: Boolean?
    val popup: PopupInfo?
    val accessibleRoutes: Boolean
    val accessibleWithCompass: Boolean
    val hasMessagePoints: Boolean
    val headMultimedia: Multilanguage?
    val assistanceConfig: AssistanceConfig?
    val dataCreator: DataCreator
    val showIndoorMaps: Boolean
    val customCapabilitiesLabel: Multilanguage?
    val parentType: String?
    val parentId: String?
    val parentInstitution: String?
    val openingHours: OpeningHours?
    var favouriteHint: Boolean
    val servicePlaces: List<ServicePlaces>?

    override fun getAnnouncementString(): String = name

    /**
     * A place with a popup greets the user who comes near it.
     */
    @get:JsonIgnore
    val isWelcomable: Boolean
        get() = popup != null

    /**
     * Returns the outdoor value of 8.0 whatever indoorOutdoorType says; an implementer must
     * override it to use another radius.
     */
    override val radius: Double
        get() = DEFAULT_OUTDOOR_PLACE_RADIUS

    /**
     * Redeclared without a body, so every Place implementer must supply its own hit test.
     */
    override fun containsLatLng(latLng: LatLng): Boolean

    fun matchTextScore(text: String): Int

    fun getUniqueName(place: Place): String

    enum class IndoorOutdoor {
        OUTDOOR,
        INDOOR,
        UNKNOWN
    }

    /**
     * The indoor default, 0.5, is one sixteenth of the outdoor 8.0, in the same unit as radius.
     */
    companion object {
        const val DEFAULT_OUTDOOR_PLACE_RADIUS = 8.0
        const val DEFAULT_INDOOR_PLACE_RADIUS = 0.5
        const val PLACE_RADIUS_UNSET = -1.0
    }
}

/*
 * Models one place record that is built from a loosely typed map through Jackson in fromMap and
 * answers the geometry, search and reachability questions of the Place interface. When encoded
 * polygons are present, the containment and distance checks decode them and test against them.
 * Without polygons, they fall back to Place's defaults and to the radius resolved in init. Text
 * matching fuzzily scores several weighted fields and keeps the best one. collectPlaces extends a
 * list of places with places referenced by their properties, looking them up reactively in the
 * place cache.
 */
package com.soldelio.data.place

import android.location.Location
import android.os.Build

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.module.kotlin.convertValue
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.soldelio.data.AssistanceConfig
import com.soldelio.data.IndoorMap
import com.soldelio.data.InnerFloor
import com.soldelio.data.LzProperty
import com.soldelio.data.Multilanguage
import com.soldelio.data.routing.LzLocation
import com.soldelio.data.web.DataCreator
import com.soldelio.data.web.OpeningHours
import com.soldelio.data.web.PopupInfo
import com.soldelio.data.web.ScheduleBlock
import com.soldelio.lib.CircleRegion
import com.soldelio.lib.Region
import com.soldelio.lib.cache.LzCache
import com.soldelio.lib.parsing.LzObjectMapper
import com.soldelio.lib.toLatLng
import com.soldelio.lib.toLzLocation

import io.reactivex.rxjava3.core.Observable

import org.parceler.Parcel
import timber.log.Timber

@Parcel
data class PlaceItem(
    override var id: String? = null,
    @JsonProperty("externalId") override var externalId: String? = null,
    @JsonProperty("lat") override var latitude: Double,
    @JsonProperty("lng") override var longitude: Double,
    override val generalCategory: String = "",
    override val category: String = "",
    @JsonProperty("title") val _name: Multilanguage,
    @JsonProperty("localized_category") override var localizedCategory: String = "",
    override val address: String? = null,
    override val source: String = "Soldelio",
    @JsonProperty("description") val _summary: Multilanguage? = null,
    override val userDescription: String = "",
    override val parentType: String? = null,
    override val parentId: String? = null,
    @JsonProperty("parent_institution") override val parentInstitution: String? = null,
    @JsonProperty("hasBeacons") override val hasBeacons: Boolean = false,
    @JsonProperty("hasMessagePoints") override val hasMessagePoints: Boolean = false,
    @JsonProperty("services") override var servicePlaces: List<ServicePlaces>? = null,
    @JsonProperty("schedule") override val schedule: List<ScheduleBlock>? = null,
    @JsonProperty("scheduleTimezone") override val scheduleTimezone: String? = null,
    val explorationAttributes: ExplorationAttributes = ExplorationAttributes(),
    override var showCategory: Boolean = true,
    override var userAttribute: String = "",
    override val headMultimedia: Multilanguage? = null,
    override val verifiedUntil: Long = 0,
    @JsonProperty("opening_hours") override val openingHours: OpeningHours? = null,
    override var favouriteHint: Boolean = false,
    @JsonProperty("innerFloors") override val innerFloors: InnerFloor.Dict = InnerFloor.Dict(),
    @JsonProperty("indoor_maps") override val indoorMaps: IndoorMap.Dict = IndoorMap.Dict(),
    @JsonProperty("inFloor") override val inFloor: List<String> = listOf(),
    @JsonProperty("indoorOutdoor") val indoorOutdoorString: String? = "",
    @JsonProperty("showIndoorMaps") override val showIndoorMaps: Boolean = false,
    @JsonProperty("popup") override val popup: PopupInfo? = null,
    @JsonProperty("relatedPlaces") override val relatedPlaces: List<String> = listOf(),
    @JsonProperty("relatedPlacesTitle") override val relatedPlacesTitle: Multilanguage? = null,
    @JsonProperty("customCapabilitiesLabel") override val customCapabilitiesLabel: Multilanguage? = null,
    @JsonProperty("polygons") override val polygons: List<String>? = null,
    @JsonProperty("radius") override var radius: Double = -1.0,
    @JsonProperty("hasExploration") override val hasExploration: Boolean = false,
    @JsonProperty("announceExternalPlaces") override val announceExternalPlaces: Boolean? = false,
    @JsonProperty("assistanceConfig") override val assistanceConfig: AssistanceConfig? = null,
    override var serviceCategoryNames: ArrayList<String> = arrayListOf(),
    @JsonProperty("accessibleRoutes") override val accessibleRoutes: Boolean = true,
    @JsonProperty("accessibleWithCompass") override val accessibleWithCompass: Boolean = false,
    override val tags: List<String>? = null,
    val placeId: String? = null,
): Place {

    init {
        // -1.0 is the constructor default, so an explicit radius of exactly -1.0 is also replaced.
        // The resolved value is what containsLatLng compares distances against.
        if (radius == -1.0) {
            // No radius given: a small one for places inside a place, a larger one otherwise
            radius = if (parentType == PARENT_TYPE_PLACE) 0.5 else 8.0
        }
    }

    /**
     * Returns a score for how well query matches container
     */
    private fun fuzzySearchScore(query: String, container: String): Int {
        // Scores the query against the whole container string.
        val directScore = listOf(me.xdrop.fuzzywuzzy.FuzzySearch.ratio(container, query))
        // Also scores each word longer than two characters on its own, so a short query can match
        // one word of a long text. For example, "Station" against "Main Station" scores 100 on the
        // word "Station", even though the whole-string ratio is lower; "of" would be skipped.
        val linearScores = container.split(" ").filter { it.length > 2 }.map { me.xdrop.fuzzywuzzy.FuzzySearch.ratio(it, query) }

        val allScores = directScore + linearScores
        // directScore always holds one entry, so the maximum is taken over at least one score.
        return allScores.maxOrNull() ?: 0
    }

    override fun getAnnouncementString(): String = super.getAnnouncementString()

    // A location inside any decoded polygon counts as distance 0.0. Outside all polygons, or with
    // no polygons, the distance comes from Place's own computation.
    override fun getDistance(location: Location) =
        getPolygonShapes()?.let {
            if (it.any { polygon -> com.google.maps.android.PolyUtil.containsLocation(location.toLatLng(), polygon, true) })
                0.0
            else
                super.getDistance(location)
        } ?: super.getDistance(location)

    // Same polygon rule as getDistance, applied to the distance to the centre.
    override fun getDistanceToCenter(location: Location) =
        getPolygonShapes()?.let {
            if (it.any { polygon -> com.google.maps.android.PolyUtil.containsLocation(location.toLatLng(), polygon, true) })
                0.0
            else
                super.getDistanceToCenter(location)
        } ?: super.getDistanceToCenter(location)

    // Matching is exact and case-sensitive, so null, "" or any other spelling gives UNKNOWN.
    @Suppress("unused")
    @get:JsonIgnore
    override val indoorOutdoorType: Place.IndoorOutdoor
        get() = if (indoorOutdoorString == "indoor") Place.IndoorOutdoor.INDOOR
        else if (indoorOutdoorString == "outdoor") Place.IndoorOutdoor.OUTDOOR
        else Place.IndoorOutdoor.UNKNOWN

    @get:JsonIgnore
    override val location: Location
        get() {
            // The building is parentId only when the parent is a Place, and the floor is the first
            // entry of inFloor, or null when inFloor is empty.
            return LzLocation(if (parentType == PARENT_TYPE_PLACE) parentId else null,
                inFloor.firstOrNull()).apply {
                latitude = this@PlaceItem.latitude
                longitude = this@PlaceItem.longitude
                // The MSL altitude setters exist only from API level 34, so older versions leave
                // altitude unset.
                if (Build.VERSION.SDK_INT >= 34) {
                    setMslAltitudeMeters(1.0)
                    setMslAltitudeAccuracyMeters(0.0f)
                }
            }
        }

    override val lzLocation: LzLocation
        get() = super.lzLocation

    // Ignored by Jackson so the derived text is not written as an extra field next to "title".
    @get:JsonIgnore
    override val name: String
        get() = _name.toString()


    @get:JsonIgnore
    override val summary: String?
        get() = this._summary?.toString()

    /** @see [Place.getUniqueName] */
    override fun getUniqueName(place: Place): String {
        // Ignores the given place and always returns this item's name.
        return name
    }

    override fun hasLocation(): Boolean {
        return super.hasLocation()
    }

    // Without polygons (null or empty), only the centre point is tested. With polygons, it is
    // enough that any vertex lies in the region or any polygon intersects it.
    override fun intersectsRegion(region: Region): Boolean {
        val polygonShapes = getPolygonShapes()
        return if (polygonShapes.isNullOrEmpty()) region.contains(location)
                else polygonShapes.any { it.any { region.contains(it.toLzLocation()) } }
                        || polygonShapes.any { region.intersects(it) }
    }

    // Decodes the encoded polyline strings again on every call; no result is kept.
    private fun getPolygonShapes() = polygons?.map { com.google.maps.android.PolyUtil.decode(it) }

    // With a polygon list, only polygon containment decides, so an empty list gives false without
    // the radius fallback. With null polygons, a radius of 8.0 accepts a point whose distance from
    // the centre is below 8.0.
    override fun containsLatLng(latLng: LatLng): Boolean {
        return getPolygonShapes()?.any { polygon ->
            com.google.maps.android.PolyUtil.containsLocation(latLng, polygon, true)
        } ?: (super.getDistance(latLng.toLzLocation()) < radius)
    }

    // The name weighs 1.0, the other fields 0.95, and the best weighted score wins. For example,
    // an address scoring 100 gives 95, which beats a name scoring 90; 0.95 × 73 = 69.35 truncates
    // to 69.
    override fun matchTextScore(text: String): Int {
        val textSearch = text.trim()

        val fields = listOf(
            name to 1.0,
            (summary ?: "") to 0.95,
            localizedCategory to 0.95,
            (address ?: "") to 0.95) +
            serviceCategoryNames.map { it to 0.95 }
        val scores = fields.map { fuzzySearchScore(textSearch, it.first) * it.second }
        val score = scores.maxOrNull()
        return score?.toInt() ?: 0
    }

    // For an LzLocation, the location must be in building parentId on a floor listed in inFloor.
    // Other locations must fall inside a circle of radius 5.0 around them or pass Place's own
    // check.
    override fun reachableFrom(location: Location): Boolean {
        return if (location is LzLocation) {
            location.building == parentId && inFloor.contains(location.floor)
        } else {
            intersectsRegion(CircleRegion(location, 5.0)) || super.reachableFrom(location)
        }
    }

    // Built once during construction, so it takes id as it was then; fromMap assigns the new id
    // afterwards.
    @get:JsonIgnore
    override val dataCreator: DataCreator = DataCreator(id, parentInstitution)

    // The getter never returns null: a null field yields a new empty list on each read, so changes
    // made to that returned list are not stored.
    override var properties: LzProperty.List? = LzProperty.List()
        get() = field ?: LzProperty.List()

    class PlaceList: ArrayList<PlaceItem>()

    companion object {
        const val CATEGORY_ACQUIRED_LOCATION = "1abcdef90b57e4b8f2462710"
        const val CATEGORY_PARKING = "4c38df4de52ce0d596b336e1"
        const val CATEGORY_ENTRANCE = "1abcdefdf416104fd28d09ef"
        const val CATEGORY_ELEVATOR_ENTRANCE = "-NhbJIzLVg_Oeb9NabaR"
        // Values compared against parentType; PARENT_TYPE_PLACE selects the smaller default radius
        // and the building in location.
        const val PARENT_TYPE_EVENT = "Event"
        const val PARENT_TYPE_INSTITUTION = "Institution"
        const val PARENT_TYPE_PLACE = "Place"
        const val SOURCE_SOLDELIO = "Soldelio"
        const val SOURCE_USER = "User"

        // A null map gives null.
        fun fromMap(key: String, value: Map<*, *>?): PlaceItem? {
            return value?.run {
                val map = entries.asSequence().filterIsInstance<Map.Entry<String, Any?>>().associate { Pair(it.key, it.value)}.toMutableMap()
                // A missing or null "title" is replaced with an empty Multilanguage so conversion
                // of the required _name can go on. The event is reported to Crashlytics with the
                // current user's uid, or "null" when no user is signed in.
                if (map["title"] == null) {
                    map["title"] = Multilanguage.defaultBuild("")
                    FirebaseCrashlytics.getInstance()
                        .recordException(RuntimeException("Place with null title for user ${FirebaseAuth.getInstance().currentUser?.uid ?: "null"}"))
                }
                try {
                    LzObjectMapper.instance.convertValue<PlaceItem>(map).apply {
                        // The map key becomes the id, and a differing id from the map moves to
                        // externalId. For example, key "k1" with id "abc" gives id "k1" and
                        // externalId "abc". When the map has no id, null differs from the key, so
                        // externalId is set to null even if the map supplied one.
                        if (id != key) {
                            externalId = id
                            id = key
                        }
                    }
                } catch (e: IllegalArgumentException) {
                    // A map Jackson cannot convert is logged, and null is returned instead of
                    // throwing.
                    Timber.e(e)
                    null
                }
            }
        }

        // Gathers, for every place, the sub-property place ids for parentId that are not already
        // in places, and asks placeCache for each one. combineLatest emits only after every lookup
        // has emitted once, then again on each later emission; absent cache entries add nothing.
        fun collectPlaces(places: List<Place>, parentId: String = ""): Observable<List<Place>> {
            return Observable.combineLatest(places.flatMap { placeItem ->
                (placeItem.properties ?: listOf()).flatMap { it.allSubPropertiesPlacesId(parentId) }
                    .filter { id -> !places.any { it.id == id } }
                    .map {
                        LzCache.placeCache.get(it)
                            .map { if (it.isPresent) listOf(it.get()) else listOf() }
                    }
            })
            {
                // combineLatest hands over the latest values as untyped objects, so each is cast
                // back to a list; fetched places come first and the original places last.
                it.toList().flatMap { it as List<Place> } + places
            }.switchIfEmpty(Observable.just(places))
        }
    }
}

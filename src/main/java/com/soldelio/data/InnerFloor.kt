package com.soldelio.data

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.android.gms.maps.model.LatLng
import java.io.Serializable
import com.google.maps.android.PolyUtil

data class InnerFloor(
    @JsonProperty("index") val index: Long,
    @JsonProperty("baseFloor") val baseFloor: String? = null,
    @JsonProperty("name") var floorMultilanguage: Multilanguage? = null,
    @JsonProperty("vectorTile") val vectorTile: Boolean = false,
    @JsonProperty("level") val level: Int = 0,
    @JsonProperty("reachableFromGPS") val reachableFromGPS: Boolean = false,
    @JsonProperty("polygons") val polygons: List<String>? = null,
) : Serializable {

    /**
     * Decoded again on every access, not cached.
     */
    private val polygonShapes: List<List<LatLng>>?
        get() = this.polygons?.map { PolyUtil.decode(it) }

    var id: String? = null

    val targetFloorName: String?
        get() = this.floorMultilanguage?.toString()

    // A floor without polygons is treated as containing every point
    fun containsLatLng(latLng: LatLng): Boolean {
        // Any polygon containing the point is enough; the final true argument is passed to
        // PolyUtil as given.
        return this.polygonShapes?.any { PolyUtil.containsLocation(latLng, it, true) } ?: true
    }

    override fun toString(): String {
        // Falls back to an empty string when the floor has no name.
        return targetFloorName ?: ""
    }

    class Dict : HashMap<String, InnerFloor>()
}

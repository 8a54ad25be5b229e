/*
 * Describes an indoor map overlay: its corner coordinates, opacity, rotation angle and floor,
 * built by Jackson through the constructor.
 */
package com.soldelio.data

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class IndoorMap(
    @JsonProperty("ne_lat") val neLat: Double,
    @JsonProperty("ne_lng") val neLng: Double,
    @JsonProperty("sw_lat") val swLat: Double,
    @JsonProperty("sw_lng") val swLng: Double,
    @JsonProperty("opacity") val opacity: Double,
    @JsonProperty("url") val url: String? = null,
    @JsonProperty("floor") val floor: String,
    @JsonProperty("filename") val filename: String? = null,
    @JsonProperty("angle") val angle: Double
) : Serializable {
    /**
     * Built once on first access and reused, wrapping the filename and url as a picture.
     */
    val virtualMultimedia: Multimedia by lazy {
        Multimedia(Multimedia.MultimediaType.PICTURE, this.filename, this.url)
    }

    class Dict : HashMap<String, IndoorMap>()
}

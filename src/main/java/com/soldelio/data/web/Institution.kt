/*
 * Holds one institution record that Jackson fills from the JSON keys named in @JsonProperty and
 * that Parceler can pass through its generated wrapper. Constructor values set most fields, the
 * init block may then overwrite name and description, and id is assigned after construction.
 */
package com.soldelio.data.web

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.soldelio.data.LzProperty
import com.soldelio.data.Multilanguage
import org.parceler.Parcel

@Parcel data
class Institution(
        @JsonProperty("category") val category: String,
        @JsonProperty("visibility") val visibility: String? = null,
        @JsonProperty("description") var description: String? = null,
        @JsonProperty("email") val email: String? = null,
        @JsonProperty("facebook") val facebookAccount: String? = null,
        @JsonProperty("isVerified") val verified: Boolean,
        @JsonProperty("name") var name: String,
        @JsonProperty("phone") var phone: String? = null,
        @JsonProperty("twitter") val twitterAccount: String? = null,
        @JsonProperty("web") val webUrl: String? = null,
        @JsonProperty("video") val videoUrl: String? = null,
        @JsonProperty("icon") val iconPath: String? = null,
        @JsonProperty("services") var services: MutableList<String>? = null,
        @JsonProperty("head_multimedia") var headMultimedia: String? = null,
        @JsonProperty("main_multimedia") var mainMultimedia: Multilanguage? = null,
        @JsonProperty("country") val country: String,
        @JsonProperty("region") val region: String?,
        @JsonProperty("placesListName") val placesListName: Multilanguage? = null,
        @JsonProperty("isotype_url") val isotypeUrl: Multilanguage? = null,
        @JsonProperty("properties") val properties: MutableList<LzProperty>? = null,
        @JsonProperty("hasPlaces") val hasPlaces: Boolean = true,
        @JsonProperty("title") var title: Multilanguage? = null,
        @JsonProperty("subtitle") var subtitle: Multilanguage? = null,
        @JsonProperty("city") val city: String? = null,
        @JsonIgnore var localizedCategory: Multilanguage? = null) {
    // A multilanguage title/subtitle, when present, replaces the plain name/description
    init {
        // This runs on every construction, including when the wrapper rebuilds an instance from a
        // parcel. So while title is non-null, any later change to name is lost on a parcel round
        // trip.
        if (title != null) name = title.toString()
        if (subtitle != null) description = subtitle.toString()
    }

    // id is not a constructor parameter, so it is set after construction, and reading it before
    // that throws.
    lateinit var id: String

    // A named, non-generic list type for institutions.
    class InstitutionList : ArrayList<Institution>()
}

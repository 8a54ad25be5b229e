/*
 * Jackson-mapped node of a recursive property tree. Each node carries multilanguage texts, place
 * ids, display settings and nested child properties. allSubPropertiesPlacesId walks the tree
 * depth-first to gather place ids.
 */
package com.soldelio.data

import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonAutoDetect(
    fieldVisibility = JsonAutoDetect.Visibility.ANY,
    getterVisibility = JsonAutoDetect.Visibility.NONE,
    setterVisibility = JsonAutoDetect.Visibility.NONE,
)
/**
 * Unknown JSON keys are dropped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class LzProperty(
    var key: Multilanguage? = null,
    var text: Multilanguage? = null,
    @JsonProperty("child_properties")
    var childProperties: LzProperty.List = LzProperty.List(),
    @JsonProperty("child_places")
    var childPlaces: ArrayList<String> = ArrayList<String>(),
    @JsonProperty("assistanceConfig")
    var assistanceConfig: AssistanceConfig? = null,
    @JsonProperty("lines")
    var lines: ArrayList<String> = ArrayList(),
    @JsonProperty("multimediaID")
    var multimediaID: Multilanguage? = null,
    @JsonProperty("openInBrowser")
    var openInBrowser: Boolean? = false,
    var url: Multilanguage? = null,
    var icon: String? = null,
    var path: String? = null,
    var type: String? = null,
    @JsonProperty("orderChildrenBy")
    var orderChildrenBy: DynamicOrder? = null,
    var child_parent_place: String? = null,
    @JsonProperty("listIndex")
    var listIndex: Int? = null
) : Serializable {
    /**
     * A concrete subclass keeps LzProperty as the element type in its supertype, so Jackson builds
     * nested nodes rather than maps.
     */
    class List : ArrayList<LzProperty>()

    // Collects the place ids of this property and all its descendants; this property's own
    // child places are skipped when its parent place is withOtherPlaceId.
    fun allSubPropertiesPlacesId(withOtherPlaceId: String): kotlin.collections.List<String> {
        var array = listOf<String>()
        /**
         * The check is per node and null-safe, so a null child_parent_place keeps the places. For
         * example, called with "A", a root with "A" contributes nothing, while its children still
         * contribute.
         */
        if (child_parent_place != withOtherPlaceId) {
            // This drops null entries that deserialization may have stored despite the non-null
            // type.
            array += childPlaces.filterNotNull()
        }
        var array2 = ArrayList<String>()
        for (prop in childProperties) {
            array2.addAll(prop.allSubPropertiesPlacesId(withOtherPlaceId))
        }
        array += array2
        return array
    }
}

/*
 * A category defined by data, read from JSON and passed in parcels; it implements DynamicCategory
 * straight from its constructor values, with priority defaulting to -1.
 */
package com.soldelio.data.place

import com.fasterxml.jackson.annotation.JsonProperty
import com.soldelio.data.DynamicOrder
import com.soldelio.data.Multilanguage
import org.parceler.Parcel

@Parcel
class CustomCategory(
        override var id: String,
        override val country: String,
        override val region: String?,
        override val priority: Int = -1,
        override val type: DynamicCategoryType,
        override val city: String?,
        override val image: String?,
        override val title: Multilanguage,
        @JsonProperty("optionalFilters") override val optionalFilters: OptionalCategoryFilter?,
        @JsonProperty("sortBy") override val sortBy: DynamicOrder
) : DynamicCategory {
    /**
     * Analytics reuse the id, so changing id changes the reported events.
     */
    override val analyticsEventId: String
        get() = id
    /**
     * Delegates to Multilanguage.toString; no locale is passed in.
     */
    override val localizedName: String
        get() {
            return title.toString()
        }
}

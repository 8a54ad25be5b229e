/*
 * Contract for categories whose country, region, city, title, image, sort order and filters come
 * from data; CustomCategory implements it straight from its constructor.
 */
package com.soldelio.data.place

import com.soldelio.data.DynamicOrder
import com.soldelio.data.Multilanguage

interface DynamicCategory : ExplorationItem {
    val country: String
    val region: String?
    val city: String?
    val type: DynamicCategoryType
    val title: Multilanguage
    val image: String?
    val localizedName: String
    val sortBy: DynamicOrder
    val optionalFilters: OptionalCategoryFilter?
    val analyticsEventId: String
}

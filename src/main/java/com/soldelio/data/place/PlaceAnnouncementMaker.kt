/*
 * Builds a place's announcement text: beacon places always get the indoor-navigation form, and
 * otherwise the category is added unless the name already contains it.
 */
package com.soldelio.data.place

import android.content.Context
import com.soldelio.R
import java.util.Locale

internal class PlaceAnnouncementMaker(private val context: Context) {
    private fun categoryInName(category: String, name: String) =
            name.lowercase(Locale.getDefault()).contains(category.lowercase(Locale.getDefault()))

    fun makeAnnouncement(place: Place): String {
        return when {
            place.hasBeacons -> context.getString(R.string.with_indoor_navigation_announcement).format(place.name)
            // Case-insensitive match, so "Bank" inside "Central bank" returns the name alone.
            categoryInName(place.localizedCategory, place.name) -> place.name
            else -> context.getString(R.string.place_with_category).format(place.localizedCategory, place.name)
        }
    }
}

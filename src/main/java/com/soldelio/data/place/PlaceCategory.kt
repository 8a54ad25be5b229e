/*
 * Fixed set of place categories, each tying a display string, icon, lookup id, Firebase event
 * string and priority together. fromId maps a stored id string back to its constant, and getName
 * resolves the display text through a Context.
 */
package com.soldelio.data.place

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.soldelio.R

enum class PlaceCategory(
        @StringRes override val nameResId: Int, @DrawableRes override val imageResource: Int,
        override val id: String,
        @StringRes override val firebaseEventResId: Int, override val priority: Int
) : StaticCategory {
    /**
     * Priorities run from 3 to 12 in declaration order; if two constants shared an id, fromId
     * would always return the earlier one.
     */
    Transport(R.string.lz_transport, R.drawable.ic_transporte, "transport", R.string.firebase_event_cat_transport, 3),
    Bank(R.string.lz_bank, R.drawable.ic_bancos_y_cajeros, "bankandatm", R.string.firebase_event_cat_bank, 4),
    Health(R.string.lz_health, R.drawable.ic_salud, "health", R.string.firebase_event_cat_health, 5),
    Food(R.string.lz_food, R.drawable.ic_comida, "food", R.string.firebase_event_cat_food, 6),
    Store(R.string.lz_store, R.drawable.ic_tiendas, "stores", R.string.firebase_event_cat_stores, 7),
    Art(R.string.lz_art, R.drawable.ic_arte_y_entretenimiento, "art_entertainment", R.string.firebase_event_cat_arts, 8),
    Building(R.string.lz_building, R.drawable.ic_edificios_publicos, "public_buildings", R.string.firebase_event_cat_public_buildings, 9),
    Education(R.string.lz_education, R.drawable.ic_centros_educacionales, "university_school", R.string.firebase_event_cat_education, 10),
    Pub(R.string.lz_pub, R.drawable.ic_disco_y_pubs, "pub_nightclubs", R.string.firebase_event_cat_pubs, 11),
    Lodging(R.string.lz_lodging, R.drawable.ic_alojamiento, "lodging", R.string.firebase_event_cat_lodging, 12);

    /**
     * Resolves the string at call time, so it follows the given Context's current resources.
     */
    fun getName(context: Context): String = context.getString(nameResId)

    companion object {
        // Linear scan over the ten constants with a case-sensitive match: "food" gives Food, while
        // "Food", an unknown id or null gives null.
        fun fromId(id: String?): PlaceCategory? {
            for (category in values()) {
                if (category.id == id) {
                    return category
                }
            }
            return null
        }
    }
}

/*
 * Holds one service category as read by Jackson from JSON. Jackson fills the fields directly, so
 * id and generalCategory have no public setters. The display name is looked up in the translations
 * map under the device or default language code. The icon comes from matching the id against fixed
 * strings. The companion object pulls an id out of a slash-separated path.
 */
package com.soldelio.data

import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.JsonProperty
import com.soldelio.R
import com.soldelio.lib.SoldelioUtils
import java.io.Serializable

/**
 * Jackson sees only fields, not getters or setters, so the private setters and the private
 * translations map are still filled from JSON.
 */
@JsonAutoDetect(
    fieldVisibility = JsonAutoDetect.Visibility.ANY,
    getterVisibility = JsonAutoDetect.Visibility.NONE,
    setterVisibility = JsonAutoDetect.Visibility.NONE
)
class EventServiceCategory : Serializable {

    var id: String? = null
        private set
    var generalCategory: String? = null
        private set

    @JsonProperty("lang")
    private var translations: Map<String, String>? = null

    val name: String?
        get() = getName(SoldelioUtils.deviceOrDefaultLanguage)

    /**
     * A null or unmatched id gives 0, so callers must treat 0 as no icon.
     */
    val imageResource: Int
        get() = when (id) {
            "entrance" -> R.drawable.ic_entrada
            "money_exchange" -> R.drawable.ic_cash_less
            "bathroom" -> R.drawable.ic_banos
            "closed_stage" -> R.drawable.ic_escenarios_cerrados
            "exclusive_zone" -> R.drawable.ic_plataforma_preferencial
            "health" -> R.drawable.ic_punto_medico
            "inclusive_information" -> R.drawable.ic_informaciones
            "foodtruck" -> R.drawable.ic_food_trucks
            "parking" -> R.drawable.ic_estacionamientos
            "beverages" -> R.drawable.ic_barras
            "brand_stand" -> R.drawable.ic_stand_marcas
            "open_stage" -> R.drawable.ic_escenarios_abiertos
            "merchandising" -> R.drawable.ic_merchandising
            "food_drinks" -> R.drawable.ic_stands_comida
            else -> 0
        }

    /**
     * Throws if translations was never set; a locale with no entry gives null.
     */
    fun getName(localeCode: String): String? {
        return translations!![localeCode]
    }

    companion object {

        /**
         * Example: "/a/b/c/d/e" and "a/b/c/d/e/" both give "e", while "a/b/c/d" throws. Trailing
         * empty pieces are dropped before counting, so a final slash doesn't change the depth.
         */
        fun getIdFromPath(path: String): String {
            // remove the beginning "/" if present:
            var path = path
            if (path.startsWith("/")) {
                path = path.substring(1)
            }

            val folders = path.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (folders.size != 5) {
                throw IllegalArgumentException("EventServiceCategory paths must be 5 levels deep.")
            }
            return folders[4]
        }

    }
}

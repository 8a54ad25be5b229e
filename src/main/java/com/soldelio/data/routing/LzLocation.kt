/*
 * Location with building, floor and polygons; indoor only when building and floor are both
 * non-null.
 */
package com.soldelio.data.routing

import android.location.Location

data class LzLocation(
    val building: String?, var floor: String?, val polygons: List<String>? = null
) : Location("") {
    fun isIndoor(): Boolean {
        return floor != null && building != null
    }
}

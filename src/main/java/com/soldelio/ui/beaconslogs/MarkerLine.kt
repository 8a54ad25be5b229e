/*
 * Holds one chosen reference point with its time and map position, and renders it as one CSV row
 * whose four columns follow the order of HEADERS.
 */
package com.soldelio.ui.beaconslogs

import com.google.android.gms.maps.model.LatLng

data class MarkerLine(
    val timestamp: Long,
    val locSelectedDescription: String,
    val locSelectedPosition: LatLng,
) {

        /**
         * A string representation intended for the CSV files
         */
        override fun toString(): String {
            // Newlines in the description become " | ", so each marker always fills exactly one
            // CSV line.
            return "$timestamp," +
                    "${locSelectedDescription.replace("\n", " | ")}," +
                    "${locSelectedPosition.latitude},${locSelectedPosition.longitude}\n"
        }

        companion object {
            @JvmField
            val HEADERS = "timestamp," +
                    "loc_selected_description," +
                    "loc_selected_lat," +
                    "loc_selected_lng\n"
        }

}

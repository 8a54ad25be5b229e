/*
 * Sealed set of location origins, each giving an address, location and place.
 */
package com.soldelio.data

import android.location.Location
import com.soldelio.data.place.Place

sealed class LocationAcquisitionEntry {

    abstract val address: String?
    abstract val location: Location
    abstract fun toPlace(): Place
}

package com.soldelio.ui

import com.google.android.gms.maps.model.LatLng

/**
 * Interface that defines a class for which their objects contains a [LatLng] object.
 */
interface LatLngContainer {
    /**
     * Implementations report whether the given location is contained in this object.
     */
    fun containsLatLng(location: LatLng): Boolean
}

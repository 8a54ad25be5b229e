@file:JvmName("LzLocationKt")

package com.soldelio.data.routing

import android.location.Location
import android.os.Build

fun Location.toLzLocation(building: String? = null, floor: String? = null): LzLocation {
    // Returned unchanged, so building and floor arguments are ignored.
    if (this is LzLocation) return this
    val lzLocation = LzLocation(
        building, floor
    )
    // The MSL fields are set before set() copies this location over them.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        // Set MSL altitude values on Android 14 and later before copying the source location.
        lzLocation.setMslAltitudeMeters(1.0)
        lzLocation.setMslAltitudeAccuracyMeters(0.0f)
    }
    lzLocation.set(this)
    return lzLocation
}

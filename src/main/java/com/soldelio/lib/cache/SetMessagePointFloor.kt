/*
 * Copies the floor of an optional GeoPoint onto the held MessagePoint, changing that object in
 * place and returning Unit rather than a new value.
 */
package com.soldelio.lib.cache

import com.google.common.base.Optional
import com.soldelio.data.web.GeoPoint
import com.soldelio.data.web.MessagePoint

internal class SetMessagePointFloor(
    private val messagePoint: MessagePoint
) : io.reactivex.rxjava3.functions.Function<Optional<GeoPoint>, Unit> {

    override fun apply(geoPointOptional: Optional<GeoPoint>) {
        if (geoPointOptional.isPresent) {
            val geoPoint = geoPointOptional.get()
            messagePoint.floor = geoPoint.floor
        } else {
            // Absent clears any floor set earlier.
            messagePoint.floor = null
        }
    }
}

/*
 * Sets the held MessagePoint's place from an optional PlaceItem, changing that object in place and
 * returning Unit, so it fits a map step whose only job is the side effect.
 */
package com.soldelio.lib.cache

import com.google.common.base.Optional
import com.soldelio.data.place.PlaceItem
import com.soldelio.data.web.MessagePoint
import io.reactivex.rxjava3.functions.Function

internal class SetMessagePointPlace(
    private val messagePoint: MessagePoint
) : Function<Optional<PlaceItem>, Unit> {

    override fun apply(placeItemOptional: Optional<PlaceItem>) {
        if (placeItemOptional.isPresent) {
            val placeItem = placeItemOptional.get()
            messagePoint.place = placeItem
        } else {
            // Absent clears any place attached earlier.
            messagePoint.place = null
        }
    }
}

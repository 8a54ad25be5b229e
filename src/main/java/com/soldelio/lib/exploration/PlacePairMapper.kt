/*
 * Pairs each emitted item list with the place held in the optional reading.
 */
package com.soldelio.lib.exploration

import com.google.common.base.Optional
import com.soldelio.data.place.Place
import com.soldelio.data.place.PlaceItem
import com.soldelio.lib.beacons.AccessiblePlaceReading
import io.reactivex.rxjava3.functions.Function

class PlacePairMapper(
    private val optional: Optional<AccessiblePlaceReading.PlaceReading>
) : Function<List<PlaceItem>, Pair<Place, List<PlaceItem>>> {

    /**
     * get requires the optional to be present, which PlaceLoaderPluginMapper ensures before
     * building this mapper.
     */
    override fun apply(places: List<PlaceItem>) =
        Pair(optional.get().accessiblePlaceNode.place, places)
}

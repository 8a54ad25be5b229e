package com.soldelio.lib.exploration

import com.google.common.base.Optional
import com.soldelio.lib.beacons.AccessiblePlaceReading
import com.soldelio.lib.cache.LzCache
import ge.q_2
import ge.t_2
import ie.i_2

/**
 * Maps a place reading to a stream of (place, child places) pairs.
 */
object PlaceLoaderPluginMapper : i_2<Optional<AccessiblePlaceReading.PlaceReading>, t_2> {

    /**
     * The cache entry is cast to q_2; a missing or differently typed entry throws here.
     */
    override fun apply(it: Optional<AccessiblePlaceReading.PlaceReading>) =
        if (it.d()) {
            (LzCache.placesFromParentCache[it.c().placeId] as q_2)
                .D(PlacePairMapper(it))
        } else q_2.p()

}

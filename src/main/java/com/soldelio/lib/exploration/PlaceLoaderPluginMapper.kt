/*
 * Turns an optional place reading into a stream that pairs the reading's place with each cached
 * item list for its place id. An absent reading gives an empty stream instead.
 */
package com.soldelio.lib.exploration

import com.google.common.base.Optional
import com.soldelio.data.place.Place
import com.soldelio.data.place.PlaceItem
import com.soldelio.lib.beacons.AccessiblePlaceReading
import com.soldelio.lib.cache.LzCache
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

/**
 * Returns an ObservableSource, so it fits operators that swap each input for a whole stream.
 */
object PlaceLoaderPluginMapper : Function<Optional<AccessiblePlaceReading.PlaceReading>, ObservableSource<Pair<Place, List<PlaceItem>>>> {

    /**
     * The cache entry is cast to an Observable; a missing or differently typed entry throws here.
     */
    override fun apply(it: Optional<AccessiblePlaceReading.PlaceReading>) =
        if (it.isPresent) {
            (LzCache.placesFromParentCache[it.get().placeId] as Observable<List<PlaceItem>>)
                .map(PlacePairMapper(it))
        } else Observable.empty()

}

/*
 * Builds the place LoadingCache keyed by place id, combining the lzPlace/<id> reference factory
 * with the place listener factory through LzCache.createObjectCache; values are observables of an
 * optional Place.
 */
package com.soldelio.lib.cache

import com.google.common.base.Optional
import com.google.common.cache.LoadingCache
import com.soldelio.data.place.Place
import io.reactivex.rxjava3.core.Observable

internal object PlaceCacheFactory : () -> LoadingCache<String, Observable<Optional<Place>>> {
    override fun invoke(): LoadingCache<String, Observable<Optional<Place>>> {
        return LzCache.createObjectCache(
            queryGetter = PlaceReferenceFactory,
            listenerGetter = PlaceListenerFactory
        )
    }
}

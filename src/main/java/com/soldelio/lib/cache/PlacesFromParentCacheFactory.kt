/*
 * Builds a LoadingCache from a parent id to an observable list of child places, joining the
 * parent_id query and the place list listener through LzCache.createObjectListCache.
 */
package com.soldelio.lib.cache

import com.google.common.cache.LoadingCache
import com.soldelio.data.place.Place
import io.reactivex.rxjava3.core.Observable

internal object PlacesFromParentCacheFactory : () -> LoadingCache<String, Observable<List<Place>>> {
    override fun invoke(): LoadingCache<String, Observable<List<Place>>> {
        return LzCache.createObjectListCache(
            queryGetter = PlacesFromParentQueryFactory,
            listenerGetter = PlacesFromParentListenerFactory
        )
    }
}

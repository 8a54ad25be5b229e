/*
 * Builds a LoadingCache from a parent place id to an observable list of its message points,
 * pairing the parentPlace query factory with the list listener factory through
 * LzCache.createObjectListCache.
 */
package com.soldelio.lib.cache

import com.google.common.cache.LoadingCache
import com.soldelio.data.web.MessagePoint
import io.reactivex.rxjava3.core.Observable

internal object MessagePointFromParentPlaceCacheFactory : () -> LoadingCache<String, Observable<List<MessagePoint>>> {
    override fun invoke(): LoadingCache<String, Observable<List<MessagePoint>>> {
        return LzCache.createObjectListCache(
            queryGetter = MessagePointFromParentPlaceQueryFactory,
            listenerGetter = MessagePointFromParentPlaceListenerFactory
        )
    }
}

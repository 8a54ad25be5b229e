/*
 * Builds a string-keyed cache of geo point streams by passing the geo point query and listener
 * factories to LzCache.createObjectCache.
 */
package com.soldelio.lib.cache

import com.google.common.base.Optional
import com.google.common.cache.LoadingCache
import com.soldelio.data.web.GeoPoint
import io.reactivex.rxjava3.core.Observable

object GeoPointCacheFactory: () -> LoadingCache<String, Observable<Optional<GeoPoint>>> {
    override fun invoke() = LzCache.createObjectCache(GeoPointQueryFactory, GeoPointListenerFactory)
}

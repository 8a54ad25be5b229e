package com.soldelio.lib.cache

import com.google.common.cache.h_2

/**
 * List cache, because one parent can have many child places.
 */
internal object PlacesFromParentCacheFactory : () -> h_2 {
    override fun invoke(): h_2 {
        return LzCache.createObjectListCache(
            referenceFactory = PlacesFromParentQueryFactory,
            listenerFactory = PlacesFromParentListenerFactory
        )
    }
}

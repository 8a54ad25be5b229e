package com.soldelio.lib.cache

import com.google.common.cache.h_2

/**
 * List cache, because one parent place can hold many message points.
 */
internal object MessagePointFromParentPlaceCacheFactory : () -> h_2 {
    override fun invoke(): h_2 {
        return LzCache.createObjectListCache(
            referenceFactory = MessagePointFromParentPlaceQueryFactory,
            listenerFactory = MessagePointFromParentPlaceListenerFactory
        )
    }
}

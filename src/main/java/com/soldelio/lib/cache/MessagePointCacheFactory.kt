package com.soldelio.lib.cache

import com.google.common.cache.h_2

/**
 * Object cache for single message points, each keyed by its id.
 */
internal object MessagePointCacheFactory : () -> h_2 {
    override fun invoke(): h_2 {
        return LzCache.createObjectCache(
            referenceFactory = MessagePointReferenceFactory,
            listenerFactory = MessagePointListenerFactory
        )
    }
}

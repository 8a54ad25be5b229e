package com.soldelio.lib.cache

import com.google.common.cache.h_2

/**
 * Object cache of message points keyed by beacon id rather than message point id.
 */
internal object MessagePointFromInstanceIdCacheFactory : () -> h_2 {
    override fun invoke(): h_2 {
        return LzCache.createObjectCache(
            referenceFactory = MessagePointFromInstanceIdQueryFactory,
            listenerFactory = MessagePointFromInstanceIdListenerFactory
        )
    }
}

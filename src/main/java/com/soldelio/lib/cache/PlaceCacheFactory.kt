package com.soldelio.lib.cache

import com.google.common.cache.h_2

/**
 * Object cache for single places, each keyed by place id.
 */
internal object PlaceCacheFactory : () -> h_2 {
    override fun invoke(): h_2 {
        return LzCache.createObjectCache(
            referenceFactory = PlaceReferenceFactory,
            listenerFactory = PlaceListenerFactory
        )
    }
}

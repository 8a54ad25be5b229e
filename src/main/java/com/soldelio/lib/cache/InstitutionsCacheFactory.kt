package com.soldelio.lib.cache

import com.google.common.cache.h_2

/**
 * Object cache for single institutions, each keyed by its id.
 */
internal object InstitutionsCacheFactory : () -> h_2 {
    override fun invoke(): h_2 {
        return LzCache.createObjectCache(
            referenceFactory = InstitutionReferenceFactory,
            listenerFactory = InstitutionListenerFactory
        )
    }
}

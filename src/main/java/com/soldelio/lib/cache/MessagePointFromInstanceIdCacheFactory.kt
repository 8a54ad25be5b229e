/*
 * Builds a LoadingCache keyed by beacon id rather than message-point id: the query factory finds
 * the message point whose associatedBeacon equals the key, and the listener factory turns that
 * match into an optional MessagePoint.
 */
package com.soldelio.lib.cache

import com.google.common.base.Optional
import com.google.common.cache.LoadingCache
import com.soldelio.data.web.MessagePoint
import io.reactivex.rxjava3.core.Observable

internal object MessagePointFromInstanceIdCacheFactory : () -> LoadingCache<String, Observable<Optional<MessagePoint>>> {
    override fun invoke(): LoadingCache<String, Observable<Optional<MessagePoint>>> {
        return LzCache.createObjectCache(
            queryGetter = MessagePointFromInstanceIdQueryFactory,
            listenerGetter = MessagePointFromInstanceIdListenerFactory
        )
    }
}

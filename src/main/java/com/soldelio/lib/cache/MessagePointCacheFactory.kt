/*
 * Builds the message-point LoadingCache, keyed by message-point id, from the messagePoints/<id>
 * reference factory and the MessagePointListener factory via LzCache.createObjectCache; values are
 * observables of an optional MessagePoint.
 */
package com.soldelio.lib.cache

import com.google.common.base.Optional
import com.google.common.cache.LoadingCache
import com.soldelio.data.web.MessagePoint
import io.reactivex.rxjava3.core.Observable

internal object MessagePointCacheFactory : () -> LoadingCache<String, Observable<Optional<MessagePoint>>> {
    override fun invoke(): LoadingCache<String, Observable<Optional<MessagePoint>>> {
        return LzCache.createObjectCache(
            queryGetter = MessagePointReferenceFactory,
            listenerGetter = MessagePointListenerFactory
        )
    }
}

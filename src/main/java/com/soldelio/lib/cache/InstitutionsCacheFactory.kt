/*
 * Builds the institutions LoadingCache by handing LzCache.createObjectCache the institutions/<id>
 * reference factory and the InstitutionListener factory; keys are institution ids, values are
 * observables of an optional Institution.
 */
package com.soldelio.lib.cache

import com.google.common.base.Optional
import com.google.common.cache.LoadingCache
import com.soldelio.data.web.Institution
import io.reactivex.rxjava3.core.Observable

internal object InstitutionsCacheFactory : () -> LoadingCache<String, Observable<Optional<Institution>>> {
    override fun invoke(): LoadingCache<String, Observable<Optional<Institution>>> {
        return LzCache.createObjectCache(
            queryGetter = InstitutionReferenceFactory,
            listenerGetter = InstitutionListenerFactory
        )
    }
}

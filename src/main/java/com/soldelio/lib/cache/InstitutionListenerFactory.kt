/*
 * Adapts InstitutionListener to the listener-getter function type that LzCache.createObjectCache
 * takes, so InstitutionsCacheFactory can pass it in; each call returns a new InstitutionListener
 * bound to the given subject.
 */
package com.soldelio.lib.cache

import com.google.common.base.Optional
import com.google.firebase.database.ValueEventListener
import com.soldelio.data.web.Institution
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.Subject

internal object InstitutionListenerFactory : (String, Subject<Optional<Institution>>, CompositeDisposable) -> ValueEventListener {
    override fun invoke(id: String, subject: Subject<Optional<Institution>>, disposables: CompositeDisposable): ValueEventListener {
        return InstitutionListener(subject)
    }
}

/*
 * Listener getter for the beacon-keyed message-point cache, delegating to
 * LzCache.getSingleMessagePointListener with the cache's subject and disposables container; the id
 * filter is already carried by MessagePointFromInstanceIdQueryFactory.
 */
package com.soldelio.lib.cache

import com.google.common.base.Optional
import com.google.firebase.database.ValueEventListener
import com.soldelio.data.web.MessagePoint
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.Subject

internal object MessagePointFromInstanceIdListenerFactory :
    (String, Subject<Optional<MessagePoint>>, CompositeDisposable) -> ValueEventListener {
    override fun invoke(
        id: String,
        subject: Subject<Optional<MessagePoint>>,
        disposables: CompositeDisposable
    ): ValueEventListener {
        return LzCache.getSingleMessagePointListener(subject, disposables)
    }
}

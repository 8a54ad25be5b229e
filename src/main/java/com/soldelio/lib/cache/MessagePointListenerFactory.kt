/*
 * Listener getter for the message-point cache keyed by id: returns a new MessagePointListener
 * bound to the subject and the disposables container that the cache passes in, paired with
 * MessagePointReferenceFactory in MessagePointCacheFactory.
 */
package com.soldelio.lib.cache

import com.google.common.base.Optional
import com.google.firebase.database.ValueEventListener
import com.soldelio.data.web.MessagePoint
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.Subject

internal object MessagePointListenerFactory : (String, Subject<Optional<MessagePoint>>, CompositeDisposable) -> ValueEventListener {
    override fun invoke(
        id: String,
        subject: Subject<Optional<MessagePoint>>,
        disposables: CompositeDisposable
    ): ValueEventListener {
        return MessagePointListener(subject, disposables)
    }
}

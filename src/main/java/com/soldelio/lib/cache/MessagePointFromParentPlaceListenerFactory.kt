/*
 * Listener getter for the parent-place message-point cache: delegates to
 * LzCache.getMessagePointListListener, passing the cache's list subject and disposables container;
 * the id is already applied by the parentPlace query.
 */
package com.soldelio.lib.cache

import com.google.firebase.database.ValueEventListener
import com.soldelio.data.web.MessagePoint
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.Subject

internal object MessagePointFromParentPlaceListenerFactory :
    (String, Subject<List<MessagePoint>>, CompositeDisposable) -> ValueEventListener {
    override fun invoke(
        id: String,
        messagePointSubject: Subject<List<MessagePoint>>,
        disposables: CompositeDisposable
    ): ValueEventListener {
        return LzCache.getMessagePointListListener(messagePointSubject, disposables)
    }
}

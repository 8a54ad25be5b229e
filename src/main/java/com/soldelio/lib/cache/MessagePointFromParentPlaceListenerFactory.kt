package com.soldelio.lib.cache

import com.google.firebase.database.ValueEventListener
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.b_2

/**
 * Ignores the id and forwards the subject and disposables to the list listener.
 */
internal object MessagePointFromParentPlaceListenerFactory :
    (String, b_2<*>, CompositeDisposable) -> ValueEventListener {
    override fun invoke(
        id: String,
        messagePointSubject: b_2<*>,
        disposables: CompositeDisposable
    ): ValueEventListener {
        return LzCache.getMessagePointListListener(messagePointSubject, disposables)
    }
}

package com.soldelio.lib.cache

import com.google.firebase.database.ValueEventListener
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.b_2

/**
 * Ignores the id and disposables and builds the list listener from the subject alone.
 */
internal object PlacesFromParentListenerFactory : (String, b_2<*>, CompositeDisposable) -> ValueEventListener {
    override fun invoke(id: String, placeSubject: b_2<*>, disposables: CompositeDisposable): ValueEventListener {
        return LzCache.getPlaceListListener(placeSubject)
    }
}

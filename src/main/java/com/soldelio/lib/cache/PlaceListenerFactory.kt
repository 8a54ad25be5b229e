/*
 * Listener getter paired with PlaceReferenceFactory in PlaceCacheFactory: delegates to
 * LzCache.getPlaceListener, passing just the place subject it receives.
 */
package com.soldelio.lib.cache

import com.google.common.base.Optional
import com.google.firebase.database.ValueEventListener
import com.soldelio.data.place.Place
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.Subject

internal object PlaceListenerFactory : (String, Subject<Optional<Place>>, CompositeDisposable) -> ValueEventListener {
    override fun invoke(id: String, placeSubject: Subject<Optional<Place>>, disposables: CompositeDisposable): ValueEventListener {
        return LzCache.getPlaceListener(placeSubject)
    }
}

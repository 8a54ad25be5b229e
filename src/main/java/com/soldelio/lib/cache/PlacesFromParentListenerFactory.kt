/*
 * Listener getter for the places-from-parent cache, delegating to LzCache.getPlaceListListener
 * with only the list subject; the parent_id filter lives in PlacesFromParentQueryFactory, so the
 * listener receives already filtered children.
 */
package com.soldelio.lib.cache

import com.google.firebase.database.ValueEventListener
import com.soldelio.data.place.Place
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.Subject

internal object PlacesFromParentListenerFactory : (String, Subject<List<Place>>, CompositeDisposable) -> ValueEventListener {
    override fun invoke(id: String, placeSubject: Subject<List<Place>>, disposables: CompositeDisposable): ValueEventListener {
        return LzCache.getPlaceListListener(placeSubject)
    }
}

/*
 * Supplies the listener for a geo point cache entry; the id and disposables are ignored, so the
 * listener depends only on the subject it feeds through LzCache.getGeoPointListener.
 */
package com.soldelio.lib.cache

import com.google.common.base.Optional
import com.google.firebase.database.ValueEventListener
import com.soldelio.data.web.GeoPoint
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.Subject

object GeoPointListenerFactory: (String, Subject<Optional<GeoPoint>>, CompositeDisposable) -> ValueEventListener {
    override fun invoke(id: String, subject: Subject<Optional<GeoPoint>>, disposables: CompositeDisposable) =
        LzCache.getGeoPointListener(subject)
}

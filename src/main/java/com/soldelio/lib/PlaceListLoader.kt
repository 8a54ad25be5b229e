package com.soldelio.lib

import com.google.common.base.Optional
import com.soldelio.data.LoaderResources
import com.soldelio.data.place.Place
import com.soldelio.lib.cache.LzCache
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Loads the places with the given ids, in that order; ids of unknown places are left out.
 */
class PlaceListLoader(resources: LoaderResources) : PlaceLoader(resources) {
    private var ids: List<String> = emptyList()
    private var subscription: Disposable? = null

    fun setIDs(ids: List<String>) {
        this.ids = ids
    }

    override fun load(listener: PlaceListListener) {
        stopLoad()
        if (ids.isEmpty()) {
            listener.onPlaceListObtained(emptyList())
            return
        }
        val places: List<Observable<Optional<Place>>> = ids.map { LzCache.placeCache[it].take(1) }
        subscription = Observable.zip(places) { results -> results.mapNotNull { (it as Optional<*>).orNull() as? Place } }
            .firstOrError()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ listener.onPlaceListObtained(it) }, { error ->
                LzCountlyAnalytics.getInstance().recordThrowable(error)
                listener.onError()
            })
    }

    override fun stopLoad() {
        subscription?.dispose()
        subscription = null
    }
}

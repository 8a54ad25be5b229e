package com.soldelio.lib.exploration

import com.soldelio.data.place.Place
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

/**
 * Passes the stream through as-is; only its declared type widens from Observable to ObservableSource.
 */
object LoadedPlacesStreamMapper : Function<Observable<List<Place>>, ObservableSource<List<Place>>> {

    override fun apply(it: Observable<List<Place>>): ObservableSource<List<Place>> {
        return it
    }

}

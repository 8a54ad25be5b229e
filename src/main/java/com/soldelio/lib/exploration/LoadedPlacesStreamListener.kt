/*
 * Callback that receives a stream emitting lists of loaded places.
 */
package com.soldelio.lib.exploration

import com.soldelio.data.place.Place
import io.reactivex.rxjava3.core.Observable

interface LoadedPlacesStreamListener {
    fun onLoadedPlacesStream(it: Observable<List<Place>>)
}

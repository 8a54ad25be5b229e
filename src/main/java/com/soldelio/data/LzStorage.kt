/*
 * Thin facade over the Firebase favourites helper, exposing the full favourites list stream and a
 * per-place event stream.
 */
package com.soldelio.data

import com.soldelio.data.place.PlaceItem
import com.soldelio.lib.FavouriteEvent
import com.soldelio.lib.databasehelper.FirebaseDatabaseHelper
import io.reactivex.rxjava3.core.Observable

class LzStorage {
    /**
     * Created on first use of either member, once per LzStorage instance.
     */
    private val favouritesHelper by lazy { FirebaseDatabaseHelper().favouritesHelper }

    val favouritesObservable: Observable<List<PlaceItem>>
        get() = favouritesHelper.favouritesObservable

    fun getFavouritesObservableForSinglePlace(placeId: String): Observable<FavouriteEvent> =
        favouritesHelper.getFavouritesObservableForSinglePlace(placeId)
}

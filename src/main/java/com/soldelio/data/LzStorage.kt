package com.soldelio.data

import com.soldelio.lib.databasehelper.FirebaseDatabaseHelper
import ge.q_2

class LzStorage {
    /**
     * The helper is created on first use, so building an LzStorage does not touch the database.
     */
    private val favouritesHelper by lazy { FirebaseDatabaseHelper().favouritesHelper }

    fun getFavouritesObservable(): q_2 =
        favouritesHelper.favouritesObservable

    /**
     * This observes the favourites of one place, unlike the whole set returned above.
     */
    fun getFavouritesObservableForSinglePlace(placeId: String): q_2 =
        favouritesHelper.getFavouritesObservableForSinglePlace(placeId)
}

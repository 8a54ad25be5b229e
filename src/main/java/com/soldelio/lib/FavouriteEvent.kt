/*
 * ADDED carries the added place; REMOVED is one shared object that carries none.
 */
package com.soldelio.lib

import com.soldelio.data.place.PlaceItem

/**
 * Change of one place in the user's favourites.
 */
sealed class FavouriteEvent {
    class ADDED(val place: PlaceItem) : FavouriteEvent()

    object REMOVED : FavouriteEvent()
}

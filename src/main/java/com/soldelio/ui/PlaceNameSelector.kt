/*
 * Function that extracts a place's name as a CharSequence.
 */
package com.soldelio.ui

import com.soldelio.data.place.Place

internal object PlaceNameSelector : (Place) -> CharSequence {
    override operator fun invoke(place: Place) = place.name
}

/*
 * Exposes the place an implementing announcement refers to.
 */
package com.soldelio.lib.exploration.announce

import com.soldelio.data.place.Place

interface PlaceContainer {
    val place: Place
}

/*
 * On each location update, refreshes the exploration card for one fixed place: checks Bluetooth
 * for it, caches it on the fragment, and redraws the name, category and distance views against the
 * new location.
 */
package com.soldelio.ui

import com.soldelio.data.place.Place
import com.soldelio.data.routing.LzLocation
import io.reactivex.rxjava3.functions.Consumer

internal class PlaceCardLocationListener(
    private val fragment: ExplorationFragment, private val closePlace: Place
) : Consumer<LzLocation> {
    override fun accept(newLocation: LzLocation) {
        // Returns early when the fragment has no view, because the card views it writes to are
        // gone.
        if (fragment.view == null) return
        fragment.checkBluetoothAvailability(closePlace)
        fragment.cachedPlace = closePlace

        val converter = PlaceToCardAdapter(
            fragment.explorationName,
            fragment.explorationCategory,
            fragment.explorationDistance,
            null,
            closePlace,
            3
        )
        converter.display(newLocation)
    }
}

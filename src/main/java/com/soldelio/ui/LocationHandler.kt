/*
 * Passes each emitted location straight to the fragment's showLocation.
 */
package com.soldelio.ui

import com.soldelio.data.routing.LzLocation

class LocationHandler(private val fragment: ExplorationFragment): (LzLocation) -> Unit {
    override fun invoke(it: LzLocation) {
        fragment.showLocation(it)
    }
}

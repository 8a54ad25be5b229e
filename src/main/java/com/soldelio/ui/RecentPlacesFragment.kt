/*
 * Lists the places recently announced during exploration. It reuses PlaceListFragment's list with
 * the loaders from PlacesLoaderFactory and keeps their order instead of sorting by distance.
 */
package com.soldelio.ui

import com.soldelio.R
import com.soldelio.data.DynamicOrder
import com.soldelio.data.PlacesLoaderFactory
import com.soldelio.lib.PlaceLoader

/**
 * The places the exploration announced lately, most recent first.
 */
class RecentPlacesFragment : PlaceListFragment() {

    // The announcement order is kept rather than sorting by distance.
    override var placesSortedBy: DynamicOrder = DynamicOrder.other

    override fun createPlaceLoaders(baseLzActivity: BaseLzActivity): Collection<PlaceLoader> {
        // With no context no loader is made and the list stays empty; null loaders from the
        // factory are dropped.
        val context = context ?: return emptyList()
        return PlacesLoaderFactory(context, connectionsManager, baseLzActivity.api, baseLzActivity)
            .recentlyAnnouncedPlaceLoader
            .filterNotNull()
    }

    override fun setTitle() {
        setTitle(R.string.recently_announced)
    }

    companion object {
        fun makeInstance(): RecentPlacesFragment = RecentPlacesFragment()
    }
}

package com.soldelio.lib

import com.soldelio.data.LoaderResources
import com.soldelio.ui.BaseLzActivity

/**
 * Loads the places the exploration announced lately, most recent first.
 */
class RecentlyAnnouncedPlacesLoader(resources: LoaderResources, private val activity: BaseLzActivity) :
    PlaceLoader(resources) {
    private var listener: StoppablePlaceListener? = null

    override fun load(listener: PlaceListListener) {
        stopLoad()
        val stoppable = StoppablePlaceListener(listener)
        this.listener = stoppable
        activity.requestAnnouncedPlaces(stoppable)
    }

    override fun stopLoad() {
        listener?.stop()
        listener = null
    }
}

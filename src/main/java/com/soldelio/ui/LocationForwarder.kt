package com.soldelio.ui

import com.soldelio.data.routing.LzLocation
import ie.g_2

/**
 * Republishes each location on the activity's location subject.
 */
private class LocationForwarder(private val activity: MainActivity) : g_2<LzLocation> {
    override fun accept(it: LzLocation) {
        activity.locationSubject.onNext(it)
    }
}

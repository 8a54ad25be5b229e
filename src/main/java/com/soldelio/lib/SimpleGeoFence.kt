package com.soldelio.lib

import android.location.Location

/**
 * Tells its listener when an update falls outside the region, while it is active.
 */
class SimpleGeoFence(private val region: Region) : IGeoFence {
    private var listener: IGeoFence.Listener? = null

    override var isActive: Boolean = true

    override fun setListener(listener: IGeoFence.Listener) {
        this.listener = listener
    }

    override fun notifyLocationUpdate(loc: Location) {
        if (isActive && !region.contains(loc)) {
            listener?.onOutOfInternalBounds(this, loc)
        }
    }
}

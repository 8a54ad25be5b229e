package com.soldelio.lib

import com.soldelio.data.LoaderResources
import com.soldelio.network.ConnectionsManager
import com.soldelio.network.LzFirebaseApi

/**
 * A source of places for a list screen: load() reports the places (or an error) to the listener,
 * stopLoad() stops reporting.
 */
abstract class PlaceLoader(protected val resources: LoaderResources) {
    protected val connectionsManager: ConnectionsManager
        get() = resources.connectionsManager

    protected val lzApi: LzFirebaseApi
        get() = resources.lzApi

    abstract fun load(listener: PlaceListListener)

    abstract fun stopLoad()
}

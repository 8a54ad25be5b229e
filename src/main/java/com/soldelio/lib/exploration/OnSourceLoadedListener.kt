/*
 * Callback for reporting a place source's load result; Source tells apart map data, favourites,
 * and an indoor exploration tied to its parent place.
 */
package com.soldelio.lib.exploration

import com.soldelio.data.place.Place

interface OnSourceLoadedListener {
    fun onSourceLoaded(source : Source, places : Collection<Place>)
    fun onSourceFailed(source : Source)
    companion object {
        sealed class Source {
            object OSM : Source()
            object Favourites : Source()
            data class IndoorExploration(val parentPlace: Place) : Source()
        }
    }
}

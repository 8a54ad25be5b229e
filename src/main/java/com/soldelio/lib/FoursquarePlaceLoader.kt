/*
 * Loads places by passing the stored location's coordinates to a CategorySearch, with the caller's
 * listener wrapped in a stoppable listener that stopLoad later halts.
 */
package com.soldelio.lib

import android.location.Location

import com.soldelio.data.LoaderResources

class FoursquarePlaceLoader(resources: LoaderResources, private val categorySearch: CategorySearch) : PlaceLoader(resources) {
    private var location: Location? = null
    private var radius:Double = 0.0
    private var myListener: StoppablePlaceListener? = null

    fun setLocation(location: Location) {
        this.location = location
    }

    fun setRadius(radius: Double) {
        this.radius = radius
    }

    override fun load(listener: PlaceListListener) {
        try {
            myListener = StoppablePlaceListener(listener)
            // setLocation must run first; a null location throws here and the caller's listener
            // gets onError instead.
            categorySearch.categorySearch(location!!.latitude, location!!.longitude, myListener!!)
        }
        catch (e:Exception) {
            listener.onError()
            e.printStackTrace()
        }

    }


    override fun stopLoad() {
        myListener!!.stop()
    }

}

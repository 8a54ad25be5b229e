/*
 * Contract for a geofence that is fed location updates and tells a listener when a location falls
 * outside its internal bounds, plus two fixed-behaviour instances.
 */
package com.soldelio.lib

import android.location.Location

interface IGeoFence {
    fun setListener(listener: IGeoFence.Listener)
    fun notifyLocationUpdate(loc: Location)

    interface Listener {
        fun onOutOfInternalBounds(geoFence: IGeoFence, location: Location)
    }

    var isActive:Boolean

    companion object {
        /**
         * Reports every update as out of bounds to the listener captured here; setListener is
         * ignored.
         */
        fun getAlwaysTriggeringInstance(listener:IGeoFence.Listener): IGeoFence {
            return object: IGeoFence {
                override var isActive:Boolean = true
                override fun setListener(listener: Listener) {}
                override fun notifyLocationUpdate(location: Location) {
                    listener.onOutOfInternalBounds(this,location)
                }
            }
        }

        /**
         * Ignores every update, so no listener is ever called.
         */
        fun getNeverTriggeringInstance(): IGeoFence {
            return object: IGeoFence {
                override var isActive:Boolean=true
                override fun setListener(listener: Listener) {}
                override fun notifyLocationUpdate(location: Location) {

                }
            }
        }
    }
}

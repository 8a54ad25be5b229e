/*
 * Declares a source of compass angle readings delivered to registered listeners.
 */
package com.soldelio.lib

interface Compass {
    interface CompassListener {
        fun onCompassReading(angle: Double)
    }
    fun registerListener(compassListener: CompassListener)
}

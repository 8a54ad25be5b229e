/*
 * Sealed pair of singleton states for location connection changes.
 */
package com.soldelio.data

sealed class LocationStateUpdate {
    object Connected : LocationStateUpdate()
    object Disconnected : LocationStateUpdate()
}

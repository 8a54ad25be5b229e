/*
 * Lazily creates one shared Otto Bus on the first getInstance call and returns it afterwards.
 */
package com.soldelio.lib

import com.squareup.otto.Bus

object BusSingleton {
    private var instance: Bus? = null
    fun getInstance(): Bus {
        return if (instance == null) {
            Bus().apply { instance = this }
        } else instance as Bus
    }
}

/*
 * Callbacks reporting whether a connection attempt succeeded or failed.
 */
package com.soldelio.lib

interface ConnectionListener {
    fun onConnectionSuccessful()
    fun onConnectionFailed()
}

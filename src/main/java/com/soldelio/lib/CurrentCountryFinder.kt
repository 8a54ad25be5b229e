/*
 * Registers and unregisters listeners that receive current-country results as strings.
 */
package com.soldelio.lib

import com.soldelio.lib.databasehelper.ObjectListListener

interface CurrentCountryFinder {
    fun registerListener( listener : ObjectListListener<String>)
    fun unregisterListener( listener : ObjectListListener<String>)
}

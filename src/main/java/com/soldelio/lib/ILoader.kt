/*
 * Contract for loaders that deliver K objects to a registered listener until stopped.
 */
package com.soldelio.lib

import com.soldelio.lib.databasehelper.ObjectListener

interface ILoader<K> {
    fun registerListener(listener: ObjectListener<K>)
    fun stopUpdates()
}

/*
 * A single-method callback; the loaders here pass null for missing or unreadable data.
 */
package com.soldelio.lib.databasehelper

interface ObjectListener<T> {
    fun onObjectLoaded(loadedObject: T?)
}

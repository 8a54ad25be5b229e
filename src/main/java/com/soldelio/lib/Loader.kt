/*
 * Base loader holding one listener that defaults to a no-op, so subclasses can always call it;
 * stopUpdates swaps the no-op back in.
 */
package com.soldelio.lib

import com.soldelio.lib.databasehelper.ObjectListener

abstract class Loader<K>:ILoader<K> {
    protected open var listener: ObjectListener<K> = NullUpdatesListener()
    override fun registerListener(listener: ObjectListener<K>) {
        this.listener = listener
    }

    override fun stopUpdates() {
        listener = NullUpdatesListener()

    }

    class NullUpdatesListener<T>: ObjectListener<T> {
        override fun onObjectLoaded(loadedObject: T?) {
        }


    }
}

/*
 * Caches the latest list from a loader and passes it to registered listeners. The first
 * registration subscribes a WrapperListener to the loader. Each loaded list, with null turned into
 * an empty list, replaces cachedData and goes to every listener. A new listener is also sent the
 * current cache, posted to the creating thread's looper, or to the main looper if that thread has
 * none. Removing the last listener stops the loader.
 */
package com.soldelio.lib

import android.os.Handler
import android.os.Looper

import com.soldelio.lib.databasehelper.ObjectListListener
import com.soldelio.lib.databasehelper.ObjectListener

class CachedLoaderWrapper<T>(private val loader: ILoader<List<T>>) {
    private var cachedData: List<T> = mutableListOf()

    private inner class WrapperListener : ObjectListener<List<T>> {
        override fun onObjectLoaded(obj: List<T>?) {
            notifyListeners(obj ?: emptyList())
        }
    }

    private val handler: Handler

    private fun notifyListeners(soldelioPlaceHashMap: List<T>) {
        cachedData = soldelioPlaceHashMap
        val iterator = mListeners.iterator()
        while (iterator.hasNext()) {
            iterator.next().onObjectLoaded(cachedData)
        }
    }

    private val mListeners: MutableCollection<ObjectListListener<T>>

    @Synchronized
    fun registerLzPointsListener(newListener: ObjectListListener<T>) {
        mListeners.add(newListener)
        // The loader is only subscribed once, when the first listener arrives
        if (mListeners.size <= 1) {
            // Once all listeners have been removed, the next registration brings the size back to
            // 1, so another WrapperListener is registered with the loader.
            loader.registerListener(WrapperListener())
        }
        // The cache is posted rather than delivered inline, so the listener gets it after this
        // call returns, even when the cache is still empty.
        handler.post { newListener.onObjectLoaded(cachedData) }
    }

    @Synchronized
    fun unregisterListener(removeListener: ObjectListListener<T>) {
        mListeners.remove(removeListener)
        if (mListeners.isEmpty()) {
            loader.stopUpdates()
        }
    }


    init {
        mListeners = ArrayList()
        cachedData = ArrayList()
        handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    }
}

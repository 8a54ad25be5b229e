/*
 * Handles removal of a list cache entry in the same way as object entries: the key's disposables
 * are cleared and dropped, then its listener is removed from the stored query.
 */
package com.soldelio.lib.cache

import com.google.common.cache.RemovalNotification
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import io.reactivex.rxjava3.disposables.CompositeDisposable

class ObjectListCacheRemovalHandler(
    val disposablesMap: MutableMap<Any, CompositeDisposable>,
    val subscriptionMap: MutableMap<Any, Pair<Query, ValueEventListener>>
): (RemovalNotification<Any, Any?>) -> Unit {
    override fun invoke(notification: RemovalNotification<Any, Any?>) {
        disposablesMap[notification.key]?.clear()
        disposablesMap.remove(notification.key)
        // Keys without a recorded query and listener return here, after their disposables are
        // already gone.
        val subscription = subscriptionMap[notification.key]
            ?: return
        subscription.first.removeEventListener(subscription.second)
    }
}

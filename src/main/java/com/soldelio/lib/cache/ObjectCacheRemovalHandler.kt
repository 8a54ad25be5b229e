/*
 * Cleans up after a cache entry is removed: it disposes and forgets the entry's subscriptions,
 * then detaches the entry's database listener from its query.
 */
package com.soldelio.lib.cache

import com.google.common.cache.RemovalNotification
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import io.reactivex.rxjava3.disposables.CompositeDisposable

class ObjectCacheRemovalHandler(
    val disposablesMap: MutableMap<Any, CompositeDisposable>,
    val subscriptionMap: MutableMap<Any, Pair<Query, ValueEventListener>>
): (RemovalNotification<Any, Any?>) -> Unit {
    override fun invoke(notification: RemovalNotification<Any, Any?>) {
        // Clearing before removal disposes live subscriptions; a key with no recorded listener
        // stops after this step.
        disposablesMap[notification.key]?.clear()
        disposablesMap.remove(notification.key)
        val subscription = subscriptionMap[notification.key]
            ?: return
        subscription.first.removeEventListener(subscription.second)
    }
}

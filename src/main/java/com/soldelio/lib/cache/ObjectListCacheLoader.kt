/*
 * Loads a cache entry by attaching a database listener that feeds a list stream for the key. It
 * records the query and listener so that a removal handler can detach them later.
 */
package com.soldelio.lib.cache

import com.google.common.cache.CacheLoader
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.ReplaySubject

class ObjectListCacheLoader<T2> (
    val disposablesMap: MutableMap<Any, CompositeDisposable>,
    val queryGetter: (id: Any) -> Query,
    val listenerGetter: (id: Any, subject: ReplaySubject<List<T2>>, disposables: CompositeDisposable) -> ValueEventListener,
    val subscriptionMap: MutableMap<Any, Pair<Query, ValueEventListener>>
) : CacheLoader<Any, Observable<List<T2>>>() {

    override fun load(key: Any): Observable<List<T2>> {
        // Capacity 1 means each new subscriber receives only the latest list.
        val subject = ReplaySubject.create<List<T2>>(1)
        val disposables = disposablesMap[key]
            ?: CompositeDisposable()
        // A reused container is cleared so that subscriptions from an earlier load of the same key
        // do not linger.
        disposables.clear()
        disposablesMap[key] = disposables
        val query = queryGetter(key)
        val listener = listenerGetter(key, subject, disposables)
        query
            .addValueEventListener(listener)
        subscriptionMap[key] = Pair(query, listener)
        return subject

    }
}

/*
 * Adds Rx operators along with small list and number helpers.
 */
package com.soldelio.lib

import io.reactivex.rxjava3.core.Observable
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Pairs each item with the one before it; the first item is paired with null.
 */
fun <T : Any> Observable<T>.withPrevious(): Observable<Pair<T?, T>> =
    scan(Pair<T?, T?>(null, null)) { previous, current -> Pair(previous.second, current) }
        .skip(1)
        .map { Pair(it.first, it.second!!) }

/**
 * Like flatMap, but items that arrive while the inner stream of an earlier item is still running
 * are dropped.
 */
fun <T : Any, R : Any> Observable<T>.flatMapFirst(transform: (T) -> Observable<R>): Observable<R> =
    Observable.defer {
        // defer gives each subscriber its own flag, and doFinally clears it when the inner stream
        // completes, fails or is disposed.
        val busy = AtomicBoolean(false)
        // compareAndSet lets only one item in at a time; other items fail the swap and are
        // dropped.
        filter { busy.compareAndSet(false, true) }
            .flatMap { item -> transform(item).doFinally { busy.set(false) } }
    }

/**
 * Splits a list into runs whose keys go up by one, e.g. keys [0, 1, 2, 5, 6, 8] give
 * [[0, 1, 2], [5, 6], [8]].
 */
fun <T> ascendingConsecutiveSequencesBy(list: List<T>, key: (T) -> Int): List<List<T>> {
    val sequences = mutableListOf<MutableList<T>>()
    var previousKey: Int? = null
    for (item in list) {
        val k = key(item)
        // Repeated keys break a run too: [3, 3] gives [[3], [3]], and an empty list gives no runs.
        if (previousKey == null || k != previousKey + 1) {
            sequences.add(mutableListOf())
        }
        sequences.last().add(item)
        previousKey = k
    }
    return sequences
}

/**
 * Uses the device locale, so 1.5 with 2 digits gives 1.50 or 1,50.
 */
fun format(value: Double, digits: Int): String = String.format(Locale.getDefault(), "%.${digits}f", value)

package com.soldelio.lib.cache

import io.reactivex.rxjava3.functions.Function

/**
 * Discards a combined array of values, leaving only a completion signal.
 */
internal object IgnoreArray : Function<Array<Any>, Unit> {

    override fun apply(t: Array<Any>) {
    }
}

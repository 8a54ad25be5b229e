/*
 * Identity function that passes a step count stream through unchanged, only widening its type to
 * ObservableSource.
 */
package com.soldelio.lib.exploration

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

object StepCounterStreamMapper : Function<Observable<Int>, ObservableSource<Int>> {

    override fun apply(it: Observable<Int>): ObservableSource<Int> {
        return it
    }
}

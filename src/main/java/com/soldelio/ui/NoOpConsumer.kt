/*
 * Rx consumer that ignores every value it receives.
 */
package com.soldelio.ui

import io.reactivex.rxjava3.functions.Consumer

private object NoOpConsumer : Consumer<Any> {
    override fun accept(it: Any) {
    }
}

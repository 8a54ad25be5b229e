/*
 * Reports each error it receives to Countly analytics as a recorded throwable, without rethrowing
 * it.
 */
package com.soldelio.ui

import com.soldelio.lib.LzCountlyAnalytics
import io.reactivex.rxjava3.functions.Consumer

internal object CloseErrorRecorder : Consumer<Throwable> {
    override fun accept(err: Throwable) {
        LzCountlyAnalytics.instance.recordThrowable(err)
    }
}

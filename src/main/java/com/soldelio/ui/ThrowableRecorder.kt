/*
 * Rx error consumer that sends each throwable to the Countly analytics singleton for recording.
 */
package com.soldelio.ui

import com.soldelio.lib.LzCountlyAnalytics
import io.reactivex.rxjava3.functions.Consumer

private object ThrowableRecorder : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        LzCountlyAnalytics.getInstance().recordThrowable(it)
    }
}

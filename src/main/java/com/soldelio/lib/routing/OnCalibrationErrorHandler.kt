/*
 * As an RxJava Consumer, it hands each Throwable it receives to LzCountlyAnalytics for recording.
 */
package com.soldelio.lib.routing

import com.soldelio.lib.LzCountlyAnalytics
import io.reactivex.rxjava3.functions.Consumer

internal object OnCalibrationErrorHandler : Consumer<Throwable> {
    override fun accept(err: Throwable) {
        LzCountlyAnalytics.getInstance().recordThrowable(err)
    }
}

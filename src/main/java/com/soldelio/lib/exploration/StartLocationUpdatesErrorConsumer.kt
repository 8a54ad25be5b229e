/*
 * Error consumer for location update streams that records each throwable through the
 * LzCountlyAnalytics instance.
 */
package com.soldelio.lib.exploration

import com.soldelio.lib.LzCountlyAnalytics
import io.reactivex.rxjava3.functions.Consumer

object StartLocationUpdatesErrorConsumer : Consumer<Throwable> {
    override fun accept(err: Throwable) {
        LzCountlyAnalytics.getInstance().recordThrowable(err)
    }
}

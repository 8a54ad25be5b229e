/*
 * Status-stream error consumer that records the throwable with LzCountlyAnalytics and does not
 * rethrow it.
 */
package com.soldelio.ui

import com.soldelio.lib.LzCountlyAnalytics
import io.reactivex.rxjava3.functions.Consumer

object StatusStreamErrorLogger: Consumer<Throwable> {
    override fun accept(err: Throwable) {
        LzCountlyAnalytics.getInstance().recordThrowable(err)
    }
}

/*
 * RxJava error consumer that sends the throwable to LzCountlyAnalytics.recordThrowable and does
 * not rethrow it.
 */
package com.soldelio.ui

import com.soldelio.lib.LzCountlyAnalytics
import io.reactivex.rxjava3.functions.Consumer

object OnResumeErrorLogger: Consumer<Throwable> {
    override fun accept(err: Throwable) {
        LzCountlyAnalytics.getInstance().recordThrowable(err)
    }
}

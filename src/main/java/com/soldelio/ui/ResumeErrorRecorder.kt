/*
 * RxJava error consumer that forwards every throwable it receives to Countly analytics for
 * recording.
 */
package com.soldelio.ui

import com.soldelio.lib.LzCountlyAnalytics
import io.reactivex.rxjava3.functions.Consumer

internal object ResumeErrorRecorder : Consumer<Throwable> {
    override fun accept(err: Throwable) {
        LzCountlyAnalytics.instance.recordThrowable(err)
    }
}

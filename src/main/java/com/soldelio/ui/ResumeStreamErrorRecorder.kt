/*
 * RxJava error consumer that forwards every throwable from its stream to Countly analytics for
 * recording.
 */
package com.soldelio.ui

import com.soldelio.lib.LzCountlyAnalytics
import io.reactivex.rxjava3.functions.Consumer

internal object ResumeStreamErrorRecorder : Consumer<Throwable> {
    override fun accept(err: Throwable) {
        LzCountlyAnalytics.instance.recordThrowable(err)
    }
}

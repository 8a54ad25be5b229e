/*
 * Function-type handler that records any throwable passed to it with Countly analytics.
 */
package com.soldelio.ui

import com.soldelio.lib.LzCountlyAnalytics

internal object CreateErrorRecorder : (Throwable) -> Unit {
    override operator fun invoke(error: Throwable) {
        LzCountlyAnalytics.instance.recordThrowable(error)
    }
}

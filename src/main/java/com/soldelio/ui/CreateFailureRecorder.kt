/*
 * Reports a throwable to Countly analytics when it is invoked as a plain Kotlin function.
 */
package com.soldelio.ui

import com.soldelio.lib.LzCountlyAnalytics

internal object CreateFailureRecorder : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        LzCountlyAnalytics.instance.recordThrowable(error)
    }
}

/*
 * Error handler that passes the throwable to LzCountlyAnalytics.recordThrowable.
 */
package com.soldelio.ui

import com.soldelio.lib.LzCountlyAnalytics

object DebugVisibilityErrorLogger: (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        LzCountlyAnalytics.getInstance().recordThrowable(error)
    }
}

/*
 * Error handler that hands the throwable to LzCountlyAnalytics.recordThrowable.
 */
package com.soldelio.ui

import com.soldelio.lib.LzCountlyAnalytics

object DebugStreamErrorLogger: (Throwable) -> Unit {
    override fun invoke(err: Throwable) {
        LzCountlyAnalytics.getInstance().recordThrowable(err)
    }
}

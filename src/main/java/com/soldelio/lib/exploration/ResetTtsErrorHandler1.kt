/*
 * Error handler that records each throwable through LzCountlyAnalytics.
 */
package com.soldelio.lib.exploration

import com.soldelio.lib.LzCountlyAnalytics

object ResetTtsErrorHandler1 : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        LzCountlyAnalytics.getInstance().recordThrowable(error)
    }
}

/*
 * Error handler that records each throwable through LzCountlyAnalytics.
 */
package com.soldelio.lib.exploration

import com.soldelio.lib.LzCountlyAnalytics

object OnCreateErrorHandler8 : (Throwable) -> Unit {

    override fun invoke(err: Throwable) {
        LzCountlyAnalytics.getInstance().recordThrowable(err)
    }

}

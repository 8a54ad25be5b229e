/*
 * Records each error it is invoked with through the LzCountlyAnalytics singleton.
 */
package com.soldelio.lib.routing

import com.soldelio.lib.LzCountlyAnalytics

internal object InitInstructionsSecondErrorHandler : (Throwable) -> Unit {
    override fun invoke(err: Throwable) {
        LzCountlyAnalytics.getInstance().recordThrowable (err)
    }
}

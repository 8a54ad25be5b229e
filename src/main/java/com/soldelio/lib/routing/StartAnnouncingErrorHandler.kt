/*
 * Passes each Throwable it is invoked with to LzCountlyAnalytics for recording.
 */
package com.soldelio.lib.routing

import com.soldelio.lib.LzCountlyAnalytics

internal object StartAnnouncingErrorHandler : (Throwable) -> Unit {
    override fun invoke(err: Throwable) {
        LzCountlyAnalytics.getInstance().recordThrowable(err)
    }
}

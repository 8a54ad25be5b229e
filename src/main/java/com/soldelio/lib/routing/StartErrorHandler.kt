package com.soldelio.lib.routing

import com.soldelio.lib.LzCountlyAnalytics
import ie.g_2

/**
 * Records start failures with analytics; nothing is rethrown.
 */
internal object StartErrorHandler : g_2<Throwable> {
    override fun accept(err: Throwable) {
        LzCountlyAnalytics.getInstance().recordThrowable(err)
    }
}

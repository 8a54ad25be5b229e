package com.soldelio.lib.exploration

import com.soldelio.lib.LzCountlyAnalytics
import ie.g_2

/**
 * Reports location update errors to analytics and swallows them.
 */
object StartLocationUpdatesErrorConsumer : g_2<Throwable> {
    override fun accept(err: Throwable) {
        LzCountlyAnalytics.getInstance().recordThrowable(err)
    }
}

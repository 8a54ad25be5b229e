package com.soldelio.lib.exploration

import com.soldelio.lib.LzCountlyAnalytics
import ie.g_2

/**
 * Reports the error to analytics and swallows it, so the stream is not terminated by the consumer.
 */
object OnCreateErrorConsumer12 : g_2<Throwable>{

    override fun accept(err: Throwable) {
        LzCountlyAnalytics.getInstance().recordThrowable(err)
    }
}

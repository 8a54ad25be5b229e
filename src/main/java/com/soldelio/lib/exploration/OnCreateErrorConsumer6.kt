package com.soldelio.lib.exploration

import com.soldelio.lib.LzCountlyAnalytics
import ie.g_2

/**
 * Reports the error to analytics without rethrowing it.
 */
object OnCreateErrorConsumer6 : g_2<Throwable> {

    override fun accept(err: Throwable) {
        LzCountlyAnalytics.getInstance().recordThrowable(err)
    }

}

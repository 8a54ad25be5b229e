package com.soldelio.ui

import com.soldelio.lib.LzCountlyAnalytics
import ie.g_2

/**
 * Forwards each throwable to the analytics recorder.
 */
private object ThrowableRecorder : g_2<Throwable> {
    override fun accept(it: Throwable) {
        LzCountlyAnalytics.getInstance().recordThrowable(it)
    }
}

/*
 * Logs each stream error at error level through Timber, without rethrowing it.
 */
package com.soldelio.ui

import io.reactivex.rxjava3.functions.Consumer
import timber.log.Timber

internal object ResumeErrorLogger : Consumer<Throwable> {
    override fun accept(err: Throwable) {
        Timber.e(err)
    }
}

/*
 * Function object that logs any throwable at error level through Timber.
 */
package com.soldelio.ui

import timber.log.Timber

private object StartErrorLogger : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        Timber.e(it)
    }

}

/*
 * A reusable error callback that passes each throwable it receives to the analytics singleton's
 * recordThrowable.
 */
package com.soldelio.lib.cache

import com.soldelio.lib.LzCountlyAnalytics

internal object RecordThrowable : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        LzCountlyAnalytics.getInstance().recordThrowable(throwable)
    }
}

/*
 * Unwraps a message point reading to the message point it carries, as a stateless RxJava function
 * for use in map operators.
 */
package com.soldelio.lib.exploration

import com.soldelio.data.web.MessagePoint
import com.soldelio.lib.beacons.AccessiblePlaceReading
import io.reactivex.rxjava3.functions.Function

object AnnounceableMessagePointMapper : Function<AccessiblePlaceReading.MessagePointReading, MessagePoint> {

    override fun apply(it: AccessiblePlaceReading.MessagePointReading): MessagePoint {
        return it.messagePoint
    }
}

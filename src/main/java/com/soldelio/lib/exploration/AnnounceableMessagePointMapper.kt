package com.soldelio.lib.exploration

import com.soldelio.data.web.MessagePoint
import com.soldelio.lib.beacons.AccessiblePlaceReading
import ie.i_2

/**
 * Exposes the message point carried by a message-point reading, unchanged.
 */
object AnnounceableMessagePointMapper : i_2<AccessiblePlaceReading.MessagePointReading, MessagePoint> {

    override fun apply(it: AccessiblePlaceReading.MessagePointReading): MessagePoint {
        return it.messagePoint
    }
}

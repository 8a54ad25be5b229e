/*
 * Callback handed a whole stream of message points once it exists, not single points.
 */
package com.soldelio.lib.beacons

import com.soldelio.data.web.MessagePoint
import io.reactivex.rxjava3.core.Observable

interface MessagePointStreamListener {
    fun onMessagePointStreamObtained(messagePointStream: Observable<MessagePoint>)
}

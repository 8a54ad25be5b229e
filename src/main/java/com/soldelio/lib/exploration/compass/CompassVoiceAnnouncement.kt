/*
 * Wraps a message point as an indoor voice announcement whose cooldown is set to thirty seconds at
 * construction.
 */
package com.soldelio.lib.exploration.compass

import com.soldelio.data.web.MessagePoint
import com.soldelio.lib.exploration.announce.IndoorVoiceAnnouncement
import java.util.concurrent.TimeUnit

class CompassVoiceAnnouncement(val messagePoint: MessagePoint): IndoorVoiceAnnouncement() {
    init {
        setCooldown(30, TimeUnit.SECONDS)
    }
}

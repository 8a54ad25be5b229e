/*
 * Indoor announcement for a message point: besides the indoor cooldown and validity rule, the user
 * must be close to the point. Its cooldown is 60 seconds.
 */
package com.soldelio.lib.exploration.announce

import android.location.Location

import com.soldelio.data.web.MessagePoint
import com.soldelio.lib.Region

import java.util.concurrent.TimeUnit

class MessagePointVoiceAnnouncement(val messagePoint: MessagePoint) : IndoorVoiceAnnouncement() {
    init {
        setCooldown(60, TimeUnit.SECONDS)
    }

    override fun isAnnounceableNow(userLocation: Location, region: Region?): Boolean {
        return super.isAnnounceableNow(userLocation, region) && messagePoint.isCloseTo(userLocation)
    }
}

/*
 * An announcement valid only while lastTimeNotified is null, whatever the user's location or
 * region.
 */
package com.soldelio.lib.exploration.announce

import android.location.Location
import com.soldelio.lib.Region

/**
 * A fixed message, spoken once wherever the user is.
 */
class SimpleMessageVoiceAnnouncement(val message: String) : VoiceAnnouncement() {

    override fun isValid(): Boolean {
        return lastTimeNotified == null
    }

    override fun isAnnounceableNow(userLocation: Location, region: Region?): Boolean {
        return isValid()
    }
}

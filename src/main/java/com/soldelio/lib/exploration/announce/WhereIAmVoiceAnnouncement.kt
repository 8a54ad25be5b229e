/*
 * Holds a street name to announce. It is valid only until it is first notified and can be
 * announced at any location, while streetName can be set only within its module.
 */
package com.soldelio.lib.exploration.announce

import android.location.Location
import com.soldelio.lib.Region

class WhereIAmVoiceAnnouncement(streetName: String) : VoiceAnnouncement() {
    var streetName: String = streetName
        internal set

    override fun isValid(): Boolean {
        // only valid until it has been announced once
        return lastTimeNotified == null
    }

    override fun isAnnounceableNow(userLocation: Location, region: Region?): Boolean {
        return true
    }
}

/*
 * Wraps a location-acquisition entry as a one-shot announcement: it is announceable and valid only
 * until markAsNotified or updateStatusNotified sets lastTimeNotified.
 */
package com.soldelio.lib.exploration.announce

import android.location.Location

import com.soldelio.data.LocationAcquisitionEntry
import com.soldelio.lib.Region

class AcquiredLocationVoiceAnnouncement(val locationAcquisition: LocationAcquisitionEntry) :
    VoiceAnnouncement() {
    override fun isAnnounceableNow(userLocation: Location, region: Region?): Boolean {
        return lastTimeNotified == null
    }

    override fun isValid(): Boolean {
        return lastTimeNotified == null
    }

}

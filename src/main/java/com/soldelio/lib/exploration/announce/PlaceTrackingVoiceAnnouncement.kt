/*
 * Holds a place, its parent, a location and a distance; announceable at once but valid only until
 * first notified.
 */
package com.soldelio.lib.exploration.announce

import android.location.Location

import com.soldelio.data.place.Place
import com.soldelio.lib.Region

class PlaceTrackingVoiceAnnouncement(val distance: Double, val place: Place, val location :Location, val parentPlace: Place?): VoiceAnnouncement(){
    override fun isValid(): Boolean {
        return this.lastTimeNotified == null
    }

    override fun isAnnounceableNow(userLocation: Location, region: Region?): Boolean {
        return true
    }
}

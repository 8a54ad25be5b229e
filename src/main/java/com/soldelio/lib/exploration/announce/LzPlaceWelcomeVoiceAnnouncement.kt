/*
 * Welcome announcement for a list of places; it is announceable at any time but valid only until
 * it has been notified once.
 */
package com.soldelio.lib.exploration.announce

import android.location.Location

import com.soldelio.data.place.Place
import com.soldelio.lib.Region

class LzPlaceWelcomeVoiceAnnouncement(val places: List<Place>): VoiceAnnouncement(){
    override fun isValid(): Boolean {
        return this.lastTimeNotified == null
    }

    override fun isAnnounceableNow(userLocation: Location, region: Region?): Boolean {
        return true
    }
}

/*
 * Indoor announcement of a place within a parent place, repeatable after a 60-second cooldown.
 */
package com.soldelio.lib.exploration.announce

import com.soldelio.data.place.Place

import java.util.concurrent.TimeUnit

class IndoorPlaceVoiceAnnouncement(val place: Place, val parentPlace: Place) :
    IndoorVoiceAnnouncement() {
        init {
            setCooldown(60, TimeUnit.SECONDS)
        }
}

/*
 * Base class for indoor announcements that ignore the region. They are announceable whenever the
 * cooldown has run out and setValid(false) has not been called.
 */
package com.soldelio.lib.exploration.announce

import android.location.Location

import com.soldelio.lib.Region

abstract class IndoorVoiceAnnouncement : VoiceAnnouncement() {

    private var mForcedInvalid = false


    override fun isValid(): Boolean {
        return !mForcedInvalid
    }


    override fun isAnnounceableNow(userLocation: Location, region: Region?): Boolean {
        return !isCooldownActive() && isValid()
    }

    fun setValid(valid: Boolean) {
        mForcedInvalid = !valid
    }

}

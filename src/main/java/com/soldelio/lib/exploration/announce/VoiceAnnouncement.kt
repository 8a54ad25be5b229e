package com.soldelio.lib.exploration.announce

import android.location.Location

import com.soldelio.lib.Region

import java.util.concurrent.TimeUnit

abstract class VoiceAnnouncement {
    /**
     * Informs if this announcement is still or wont be valid.
     *
     * Provider could override this to add information about other specificities
     * of certain announcement, like wait for another announcements, or wait some time
     * before return their status
     *
     * @return boolean about the validation of this announcement.
     */
    abstract fun isValid(): Boolean

    /**
     * Inform if this announcement is ready to be voiced to the user based on the current
     * relation between the current location and underlying region.
     *
     *
     * Default implementation only consider the cool down time, and the validation.
     * Subclasses should override this methods for custom behavior
     *
     * @param userLocation current location
     * @param region the intersecting region based on the current location and other inner conditions of the system.
     * @return `true` if and only if this announcement should be read by the TTS engine.
     */
    open fun isAnnounceableNow(userLocation: Location, region: Region?): Boolean {
        return !isCooldownActive() && isValid()
    }

    /**
     * The time to wait until we allow this announcement to be voiced again.
     *
     * Provider should substitute -1 with the real time
     */
    private var cooldownDuration: Long = -1

    /**
     * Record the last time we voice this event to the user.
     */
    var lastTimeNotified: Long? = null

    /**
     * Also stamps lastTimeNotified with the current time, so a fresh cooldown is active right
     * away.
     */
    fun setCooldown(duration: Long, unit: TimeUnit) {
        cooldownDuration = TimeUnit.MILLISECONDS.convert(duration, unit)
        lastTimeNotified = System.currentTimeMillis()
    }

    /**
     * @return true while the cooldown since the last notification has not elapsed, false otherwise
     */
    fun isCooldownActive(): Boolean {
        //This normally should be false if we do not call setCoolDown
        if (cooldownDuration == -1L) {
            // -1 means no cooldown was ever set.
            return false
        }
        // No cool down if we didn't use before
        if (lastTimeNotified == null) {
            return false
        }
        val currentTime = System.currentTimeMillis()
        // Inclusive bound. For example, with a 60000 ms cooldown notified at t, it is still active
        // at t+60000 and ends at t+60001.
        return currentTime - lastTimeNotified!! <= cooldownDuration
    }

    /**
     * Record the last time we voice this event to the user.
     */
    fun updateStatusNotified() {
        lastTimeNotified = System.currentTimeMillis()
    }

    open fun copyStatusFrom(voiceAnnouncement: VoiceAnnouncement) {
        // Takes over the other announcement's timing so that replacing it does not reset the
        // cooldown.
        cooldownDuration = voiceAnnouncement.cooldownDuration
        lastTimeNotified = voiceAnnouncement.lastTimeNotified
    }

}

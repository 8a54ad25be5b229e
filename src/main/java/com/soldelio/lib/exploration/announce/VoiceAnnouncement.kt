package com.soldelio.lib.exploration.announce

import android.location.Location
import android.os.SystemClock

import com.soldelio.lib.Region

import java.util.concurrent.TimeUnit

abstract class VoiceAnnouncement {
    /**
     * Record the last time we voice this event to the user (elapsed realtime).
     */
    var lastTimeNotified: Long? = null
        private set
    private var mCooldownTime: Long = 0
    private var mCooldownTimeUnit: TimeUnit
    protected var lastRegion: Region? = null
        private set

    var requiredPreDelayTime: Long = 0
    var priority: Double = 0.toDouble()

    /**
     * Milliseconds left before a repeat in the same region; for example notified at 10000,
     * cooldown 5 s, now 12000 gives 3000. Never negative, 0 before the first notification.
     */
    val remainingCooldown: Long
        get() {
            val lastTimeNotifiedLocal = lastTimeNotified
            return if (lastTimeNotifiedLocal == null) {
                0
            } else Math.max(0, lastTimeNotifiedLocal + mCooldownTimeUnit.toMillis(mCooldownTime) - SystemClock.elapsedRealtime())
        }

    init {
        mCooldownTimeUnit = TimeUnit.MILLISECONDS
    }

    /**
     * Carries timing state to a replacement instance so cooldown and priority are not lost.
     */
    open fun copyStatusFrom(voiceAnnouncement: VoiceAnnouncement) {
        mCooldownTime = voiceAnnouncement.mCooldownTime
        mCooldownTimeUnit = voiceAnnouncement.mCooldownTimeUnit
        lastRegion = voiceAnnouncement.lastRegion
        lastTimeNotified = voiceAnnouncement.lastTimeNotified
        requiredPreDelayTime = voiceAnnouncement.requiredPreDelayTime
        priority = voiceAnnouncement.priority
    }

    /**
     * @return true while the cooldown since the last notification has not elapsed, false otherwise
     */
    fun isCooldownActive(): Boolean {
        return remainingCooldown > 0
    }

    /**
     * Inform if this announcement is ready to be voiced to the user based on the current
     * relation between the current location and underlying region.
     *
     * Subclasses should override this methods for custom behavior
     *
     * @param userLocation current location
     * @param region the intersecting region based on the current location and other inner conditions of the system.
     * @return `true` if and only if this announcement should be read by the TTS engine.
     */
    open fun isAnnounceableNow(userLocation: Location, region: Region?): Boolean {
        // A null region is never announceable; entering a different region bypasses the cooldown.
        return region != null && (lastRegion != region || !isCooldownActive())
    }

    fun reset() {
        lastTimeNotified = null
    }

    open fun markAsNotified(lastRegion: Region?) {
        this.lastRegion = lastRegion
        lastTimeNotified = SystemClock.elapsedRealtime()
    }

    /**
     * Record the last time we voice this event to the user.
     */
    fun updateStatusNotified() {
        lastTimeNotified = SystemClock.elapsedRealtime()
    }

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
     * The time to wait until we allow this announcement to be voiced again in the same region.
     */
    fun setCooldown(mCooldownTime: Long, timeUnit: TimeUnit) {
        this.mCooldownTime = mCooldownTime
        mCooldownTimeUnit = timeUnit
    }

    companion object {
        /**
         * Ascending priority, so the lowest value sorts first.
         */
        val PRIORITY_COMPARATOR: Comparator<VoiceAnnouncement> =
            Comparator { vAn1, vAn2 -> vAn1.priority.compareTo(vAn2.priority) }

        /**
         * Earliest notification first; never notified announcements sort last.
         */
        val NOTIFIED_TIME_COMPARATOR: Comparator<VoiceAnnouncement> =
            Comparator { vAn1: VoiceAnnouncement, vAn2: VoiceAnnouncement ->
                val time1 = vAn1.lastTimeNotified
                val time2 = vAn2.lastTimeNotified
                if (time1 == null && time2 == null) {
                    0
                } else if (time1 == null) {
                    1
                } else if (time2 == null) {
                    -1
                } else {
                    time1.compareTo(time2)
                }
            }
    }

}

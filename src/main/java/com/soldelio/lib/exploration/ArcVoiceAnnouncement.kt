package com.soldelio.lib.exploration

import com.soldelio.data.place.Place
import com.soldelio.data.web.MessagePoint
import com.soldelio.lib.exploration.announce.IndoorVoiceAnnouncement

/**
 * This class holds a VoiceAnnouncement associated to an Arc.
 */
class ArcVoiceAnnouncement(
    /** The place that triggered this VoiceAnnouncement. */
    val place: Place?,
    /** This is the message point that resulted in this VoiceAnnouncement. */
    val messagePoint: MessagePoint,
    /**  This is the message to be announced. */
    val message: String
) :
    IndoorVoiceAnnouncement() {

    /**
     * Indicate whether the announcement has already been announced.
     */
    var announced = false

    /**
     * Overrides [IndoorVoiceAnnouncement.isValid] so the announcement is only
     * valid while it has not been notified yet.
     */
    override fun isValid(): Boolean = super.isValid() && lastTimeNotified == null
}

package com.soldelio.lib.exploration

import com.soldelio.lib.exploration.announce.VoiceAnnouncement
import ie.g_2

/**
 * Forwards each announcement to the service.
 */
class VoiceAnnouncementConsumer(
    private val service: ExplorationService
) : g_2<VoiceAnnouncement> {

    override fun accept(it: VoiceAnnouncement) {
        service.onVoiceAnnouncement(it)
    }
}

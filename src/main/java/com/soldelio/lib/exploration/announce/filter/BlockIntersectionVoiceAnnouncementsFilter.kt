package com.soldelio.lib.exploration.announce.filter

import com.soldelio.lib.exploration.announce.AnnouncementContext
import com.soldelio.lib.exploration.announce.IntersectionVoiceAnnouncement
import com.soldelio.lib.exploration.announce.VoiceAnnouncement

/**
 * Returns false only for IntersectionVoiceAnnouncement, and subclasses count too because of the is
 * test. The context argument is ignored.
 */
class BlockIntersectionVoiceAnnouncementsFilter: VoiceAnnouncementsFilter() {
    override fun check(
        voiceAnnouncement: VoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): Boolean {
        // If needed, we could balance block each announcement
        //      based on the number / mode of transport / freq of announcements
        return voiceAnnouncement !is IntersectionVoiceAnnouncement
    }
}

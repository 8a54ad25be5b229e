package com.soldelio.lib.exploration.announce.filter

import com.soldelio.lib.exploration.announce.AnnouncementContext
import com.soldelio.lib.exploration.announce.VoiceAnnouncement
import com.soldelio.lib.exploration.announce.WhereIAmVoiceAnnouncement

/**
 * Returns false only for WhereIAmVoiceAnnouncement and its subclasses. The context argument is
 * unused, so the result depends only on the type.
 */
class BlockWhereIAmVoiceAnnouncementsFilter: VoiceAnnouncementsFilter() {
    override fun check(
        voiceAnnouncement: VoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): Boolean {
        // If needed, we could balance block each announcement
        //      based on the number / mode of transport / freq of announcements
        return voiceAnnouncement !is WhereIAmVoiceAnnouncement
    }
}

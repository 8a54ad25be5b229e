package com.soldelio.lib.exploration.announce.filter

import com.soldelio.lib.exploration.announce.AnnouncementContext
import com.soldelio.lib.exploration.announce.PlaceVoiceAnnouncement
import com.soldelio.lib.exploration.announce.VoiceAnnouncement

/**
 * Returns false only for a PlaceVoiceAnnouncement whose place has parentType exactly "Place";
 * every other announcement, including other place types, gets true.
 */
class BlockFocusedExplorationAnnouncementsFilter: VoiceAnnouncementsFilter() {
    override fun check(
        voiceAnnouncement: VoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): Boolean {
        // If needed, we could balance block each announcement
        //      based on the number / mode of transport / freq of announcements
        return !(voiceAnnouncement is PlaceVoiceAnnouncement
                && voiceAnnouncement.place.parentType == "Place")
    }
}

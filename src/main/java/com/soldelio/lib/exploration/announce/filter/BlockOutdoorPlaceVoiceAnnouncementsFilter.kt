/*
 * Yields a Boolean for each announcement that is false only for a PlaceVoiceAnnouncement whose
 * place has a parentType other than "Place". Both check here and another filter delegate to the
 * shared companion function.
 */
package com.soldelio.lib.exploration.announce.filter

import com.soldelio.lib.exploration.announce.AnnouncementContext
import com.soldelio.lib.exploration.announce.PlaceVoiceAnnouncement
import com.soldelio.lib.exploration.announce.VoiceAnnouncement

class BlockOutdoorPlaceVoiceAnnouncementsFilter: VoiceAnnouncementsFilter() {
    override fun check(
        voiceAnnouncement: VoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): Boolean {
        return shouldBlockOutdoorPlaceVoiceAnnouncements(voiceAnnouncement, announcementContext)
    }

    companion object {
        /**
         * Example: a PlaceVoiceAnnouncement whose parentType is "Shop" gives false; one whose
         * parentType is "Place" gives true, as does any non-place announcement.
         */
        fun shouldBlockOutdoorPlaceVoiceAnnouncements(
            voiceAnnouncement: VoiceAnnouncement,
            announcementContext: AnnouncementContext
        ): Boolean {
            // If needed, we could balance block each announcement
            //      based on the number / mode of transport / freq of announcements
            return voiceAnnouncement !is PlaceVoiceAnnouncement || voiceAnnouncement.place.parentType ==
                 "Place"
        }
    }
}

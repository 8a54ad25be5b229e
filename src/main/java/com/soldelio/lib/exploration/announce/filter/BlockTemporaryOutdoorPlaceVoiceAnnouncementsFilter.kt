/*
 * Returns exactly the same result as BlockOutdoorPlaceVoiceAnnouncementsFilter by calling its
 * companion function. Any change to that shared rule therefore changes both filters together.
 */
package com.soldelio.lib.exploration.announce.filter

import com.soldelio.lib.exploration.announce.AnnouncementContext
import com.soldelio.lib.exploration.announce.VoiceAnnouncement

class BlockTemporaryOutdoorPlaceVoiceAnnouncementsFilter: VoiceAnnouncementsFilter() {
    override fun check(
        voiceAnnouncement: VoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): Boolean {
        return BlockOutdoorPlaceVoiceAnnouncementsFilter
            .shouldBlockOutdoorPlaceVoiceAnnouncements(voiceAnnouncement, announcementContext)
    }
}

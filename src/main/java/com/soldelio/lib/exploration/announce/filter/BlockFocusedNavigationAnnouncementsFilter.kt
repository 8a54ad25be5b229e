package com.soldelio.lib.exploration.announce.filter

import com.soldelio.lib.exploration.ArcVoiceAnnouncement
import com.soldelio.lib.exploration.announce.AnnouncementContext
import com.soldelio.lib.exploration.announce.IndoorPlaceVoiceAnnouncement
import com.soldelio.lib.exploration.announce.MessagePointVoiceAnnouncement
import com.soldelio.lib.exploration.announce.VoiceAnnouncement

/**
 * Returns false for message point, arc and indoor place announcements and true for everything
 * else, including outdoor places and intersections.
 */
class BlockFocusedNavigationAnnouncementsFilter : VoiceAnnouncementsFilter() {
	/**
	 * The three type tests are independent, so their order does not change the result.
	 */
	override fun check(
		voiceAnnouncement: VoiceAnnouncement,
		announcementContext: AnnouncementContext
	): Boolean {
		// If needed, we could balance block each announcement
		//      based on the number / mode of transport / freq of announcements
		return voiceAnnouncement !is MessagePointVoiceAnnouncement
				&& voiceAnnouncement !is ArcVoiceAnnouncement
				&& voiceAnnouncement !is IndoorPlaceVoiceAnnouncement
	}
}

/*
 * Strategy that silences announcements: each of the five overrides returns an empty string and
 * never reads the announcement or its context.
 */
package com.soldelio.lib.exploration.announce.strategy

import android.content.Context

import com.soldelio.lib.exploration.announce.AcquiredLocationVoiceAnnouncement
import com.soldelio.lib.exploration.announce.AnnouncementContext
import com.soldelio.lib.exploration.announce.IndoorPlaceVoiceAnnouncement
import com.soldelio.lib.exploration.announce.IntersectionVoiceAnnouncement
import com.soldelio.lib.exploration.announce.MessagePointVoiceAnnouncement
import com.soldelio.lib.exploration.announce.PlaceVoiceAnnouncement

/**
 * Used where an AnnouncingStrategy is required but nothing should be spoken. Callers receive ""
 * for acquired locations, indoor places, intersections, message points and places alike.
 */
class NullAnnouncer(context: Context) : AnnouncingStrategy(context) {
    override fun getAnnouncementFor(
        acquiredLocationVoiceAnnouncement: AcquiredLocationVoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): String {
        return ""
    }

    override fun getAnnouncementFor(
        indoorPlaceVoiceAnnouncement: IndoorPlaceVoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): String {
        return ""
    }

    override fun getAnnouncementFor(
        intersectionVoiceAnnouncement: IntersectionVoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): String {
        return ""
    }

    override fun getAnnouncementFor(
        messagePointVoiceAnnouncement: MessagePointVoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): String {
        return ""
    }

    override fun getAnnouncementFor(
        placeVoiceAnnouncement: PlaceVoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): String {
        return ""
    }
}

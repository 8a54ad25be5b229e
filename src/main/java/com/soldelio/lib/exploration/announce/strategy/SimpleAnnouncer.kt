/*
 * Turns each kind of voice announcement into one sentence that names the object. Each of the four
 * public overloads takes the place or intersection out of its announcement, has a maker build the
 * text, and passes that text to the private helper. The helper appends the distance from the
 * context's location only when the constructor flag is set. In high-speed mode an intersection
 * gets the shorter text, and an intersection with no text is marked invalid and yields an empty
 * string.
 */
package com.soldelio.lib.exploration.announce.strategy

import android.content.Context
import com.soldelio.R
import com.soldelio.data.GeoPoint
import com.soldelio.data.place.PlaceAnnouncementMaker
import com.soldelio.lib.NavigationHelper
import com.soldelio.lib.exploration.announce.AcquiredLocationVoiceAnnouncement
import com.soldelio.lib.exploration.announce.AnnouncementContext
import com.soldelio.lib.exploration.announce.IndoorPlaceVoiceAnnouncement
import com.soldelio.lib.exploration.announce.IntersectionAnnouncementMaker
import com.soldelio.lib.exploration.announce.IntersectionVoiceAnnouncement
import com.soldelio.lib.exploration.announce.PlaceVoiceAnnouncement
import com.soldelio.lib.exploration.mode.HighSpeedMode

/**
 * This class generates simple 1-sentence announcements that announce the object - and nothing
 * else
 */
internal class SimpleAnnouncer(
    context: Context, private val shouldAnnounceDistance: Boolean
) : AnnouncingStrategy(context) {

    override fun getAnnouncementFor(
        indoorPlaceVoiceAnnouncement: IndoorPlaceVoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): String {
        val place = indoorPlaceVoiceAnnouncement.place
        // A new maker is created on each call, and indoor places are worded exactly like outdoor
        // places.
        val announceableText = PlaceAnnouncementMaker(context).makeAnnouncement(place)

        return getAnnouncementFor(announceableText, place, announcementContext)
    }

    override fun getAnnouncementFor(
        placeVoiceAnnouncement: PlaceVoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): String {
        val place = placeVoiceAnnouncement.place
        val announceableText = PlaceAnnouncementMaker(context).makeAnnouncement(place)

        return getAnnouncementFor(announceableText, place, announcementContext)
    }

    override fun getAnnouncementFor(
        intersectionVoiceAnnouncement: IntersectionVoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): String {
        val intersection = intersectionVoiceAnnouncement.intersection
        // This is an identity check against the singleton: only the high-speed mode instance gets
        // the shorter intersection text, and every other mode gets the full one.
        val announceableText = if (announcementContext.explorationMode === HighSpeedMode.getInstance()) {
            IntersectionAnnouncementMaker(
                context, announcementContext
            ).makeSimpleAnnouncement(intersection)
        } else {
            IntersectionAnnouncementMaker(
                context, announcementContext
            ).makeAnnouncement(intersection)
        }

        // When there is no text, the announcement itself is flagged invalid and an empty string is
        // returned, so no distance is appended.
        if (announceableText == null) {
            intersectionVoiceAnnouncement.forceInvalid = true
            return ""
        }

        return getAnnouncementFor(announceableText, intersection, announcementContext)
    }

    override fun getAnnouncementFor(
        acquiredLocationVoiceAnnouncement: AcquiredLocationVoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): String {
        // The acquired location is converted to a place, so it is worded like any other place.
        val place = acquiredLocationVoiceAnnouncement.locationAcquisition.toPlace()
        val announceableText = PlaceAnnouncementMaker(context).makeAnnouncement(place)

        return getAnnouncementFor(announceableText, place, announcementContext)
    }

    /**
     * Combines an announceable text with the distance, if required
     */
    private fun getAnnouncementFor(
        announceableText: String, geoPoint: GeoPoint, announcementContext: AnnouncementContext
    ): String {
        var text = announceableText
        // With the flag off, the maker's text comes back unchanged. Otherwise the distance from
        // the context's location to the point is formatted, and the resource pattern is filled
        // with the text first and the distance second.
        if (shouldAnnounceDistance) {
            val lastKnownLocation = announcementContext.location

            val distance = NavigationHelper().distanceToString(
                context, geoPoint.getDistance(lastKnownLocation), false
            )

            // append distance:
            text = String.format(context.getString(R.string.place_announcement_no_bearing), text, distance)
        }
        return text
    }
}

/*
 * Turns place, indoor place and intersection announcements into speakable text for slow travel.
 * Each overload builds a base text and passes it, with the point, to one private helper. The
 * helper returns the base text when the user is within an accuracy-scaled radius. Past that radius
 * it speaks the direction: cardinal when far away, or when the fix has no bearing and the stored
 * mode is "cardinal", and relative otherwise. The distance threshold for "far" comes from Firebase
 * Remote Config.
 */
package com.soldelio.lib.exploration.announce.strategy

import android.content.Context

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.soldelio.data.GeoPoint
import com.soldelio.data.place.PlaceAnnouncementMaker
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.exploration.announce.AnnouncementContext
import com.soldelio.lib.exploration.announce.IndoorPlaceVoiceAnnouncement
import com.soldelio.lib.exploration.announce.IntersectionAnnouncementMaker
import com.soldelio.lib.exploration.announce.IntersectionVoiceAnnouncement
import com.soldelio.lib.exploration.announce.PlaceVoiceAnnouncement
import com.soldelio.lib.exploration.announce.VoiceAnnouncement

class LowSpeedAnnouncingStrategy(context: Context) : AnnouncingStrategy(context) {

    override fun getAnnouncementFor(
        indoorPlaceVoiceAnnouncement: IndoorPlaceVoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): String {
        val place = indoorPlaceVoiceAnnouncement.place
        val announceableText = PlaceAnnouncementMaker(context).makeAnnouncement(place)
        return getAnnouncementFor(
            indoorPlaceVoiceAnnouncement,
            announceableText,
            place,
            announcementContext
        )
    }

    override fun getAnnouncementFor(
        placeVoiceAnnouncement: PlaceVoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): String {
        val place = placeVoiceAnnouncement.place
        val announceableText = PlaceAnnouncementMaker(context).makeAnnouncement(place)
        // Places in the "bankandatm" category and places without a parent are treated as reachable
        // even when reachableFrom says no. This lets their distance qualify to be announced.
        return getAnnouncementFor(
            placeVoiceAnnouncement,
            announceableText,
            place,
            announcementContext,
            place.generalCategory == "bankandatm" || place.parentId == null
        )
    }

    override fun getAnnouncementFor(
        intersectionVoiceAnnouncement: IntersectionVoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): String {
        val intersection = intersectionVoiceAnnouncement.intersection
        // If the maker returns null, the announcement text is empty and the direction logic is
        // skipped.
        val announceableText = IntersectionAnnouncementMaker(context, announcementContext)
            .makeAnnouncement(intersection) ?: return ""
        return getAnnouncementFor(intersectionVoiceAnnouncement, announceableText, intersection, announcementContext)
    }

    private fun getAnnouncementFor(
        voiceAnnouncement: VoiceAnnouncement,
        announceableText: String,
        geoPoint: GeoPoint,
        announcementContext: AnnouncementContext,
        isReachablePlace: Boolean = false
    ): String {

        val lastKnownLocation = announcementContext.location
        // Poor fixes widen the "close" radius. At accuracy 20 m the tolerance is 2.5, so the
        // radius is 50 m. At accuracy 10 m it is 1.2, so the radius is 12 m.
        val tolerance = if (lastKnownLocation.accuracy > 15) 2.5f else 1.2f
        val distance = geoPoint.getDistance(lastKnownLocation)
        val distanceToCenter = geoPoint.getDistanceToCenter(lastKnownLocation)
        // The same tolerance sets both the close radius and the reachable flag. So any point
        // outside the radius is reachable whenever reachableFrom or isReachablePlace holds.
        val reachable = (geoPoint.reachableFrom(lastKnownLocation) || isReachablePlace) && distanceToCenter > lastKnownLocation.accuracy * tolerance
        val lzPreferences = LzPreferences(context)
        // Slow travel reads the same stored mode preference as the high-speed strategy.
        val announcementMode = lzPreferences.getHighSpeedAnnouncementMode()


        // Written as a negated less-than, so a distanceToCenter exactly equal to the radius counts
        // as not close and gets a direction.
        if (!(distanceToCenter < lastKnownLocation.accuracy * tolerance)) {
            // Cardinal wins whenever the distance is past the remote limit, whatever the stored
            // mode. Within the limit, cardinal is used only when the fix has no bearing and the
            // mode is exactly "cardinal".
            return if (distance > ANNOUNCEMENT_MODE_LIMIT ||
                (distance > 0 && !lastKnownLocation.hasBearing() && announcementMode == "cardinal")) {
                // Far away
                CardinalAnnouncer(context, reachable).getStringAnnouncement(
                    voiceAnnouncement,
                    announcementContext
                )
            } else if (distance > 0) {
                // Reached for any positive distance within the limit that did not take the
                // cardinal branch, including fixes with no bearing when the mode is not
                // "cardinal".
                RelativeFourWayDirectionAnnouncer(
                    context,
                    reachable
                ).getStringAnnouncement(voiceAnnouncement, announcementContext)
            } else {
                // A distance of zero or less falls back to the plain text.
                announceableText
            }
        } else {
            // Close
            return announceableText
        }
    }

    /**
     * The limit is read once, when the companion is first initialized. Later Remote Config updates
     * do not affect it for the rest of the process.
     */
    companion object {
        // Maximum distance for relative orientation, provided by Firebase Remote Config
        private val ANNOUNCEMENT_MODE_LIMIT =
            FirebaseRemoteConfig.getInstance().getDouble("max_distance_relative_orientation")
    }

}

/*
 * Chooses which announcer words an announcement by comparing how far the point is from the user
 * with the accuracy of the user's location. Every overload passes the point and a reachability
 * hint to the private helper. When the point is clearly beyond the accuracy margin, the helper
 * hands off to a relative four-way or a cardinal announcer; otherwise it hands off to a
 * SimpleAnnouncer. The relative announcer is chosen only when the preference asks for it and the
 * compass has a last bearing.
 */
package com.soldelio.lib.exploration.announce.strategy

import android.content.Context
import com.soldelio.data.GeoPoint
import com.soldelio.lib.CompassDevice
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.exploration.announce.AnnouncementContext
import com.soldelio.lib.exploration.announce.IndoorPlaceVoiceAnnouncement
import com.soldelio.lib.exploration.announce.IntersectionAnnouncementMaker
import com.soldelio.lib.exploration.announce.IntersectionVoiceAnnouncement
import com.soldelio.lib.exploration.announce.PlaceVoiceAnnouncement
import com.soldelio.lib.exploration.announce.VoiceAnnouncement

internal class StaticAnnouncingStrategy(context: Context) : AnnouncingStrategy(context) {

    override fun getAnnouncementFor(
        indoorPlaceVoiceAnnouncement: IndoorPlaceVoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): String {
        // Indoor places keep the default hint of false, so their reachability rests on
        // reachableFrom alone.
        return getAnnouncementFor(
            indoorPlaceVoiceAnnouncement,
            indoorPlaceVoiceAnnouncement.place,
            announcementContext
        )
    }

    override fun getAnnouncementFor(
        placeVoiceAnnouncement: PlaceVoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): String {
        // ATMs and top-level places are treated as reachable
        return getAnnouncementFor(
            placeVoiceAnnouncement, placeVoiceAnnouncement.place, announcementContext,
            placeVoiceAnnouncement.place.generalCategory == "bankandatm"
                    || placeVoiceAnnouncement.place.parentId == null
        )
    }

    override fun getAnnouncementFor(
        intersectionVoiceAnnouncement: IntersectionVoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): String {
        val intersection = intersectionVoiceAnnouncement.intersection

        val intersectionAnnouncementMaker = IntersectionAnnouncementMaker(context, announcementContext)
        // The intersection text is built only to test it for null. The result is discarded, and
        // the announcement is marked invalid but is still passed on to the helper.
        if (intersectionAnnouncementMaker.makeAnnouncement(intersection) == null) {
            intersectionVoiceAnnouncement.forceInvalid = true
        }

        return getAnnouncementFor(intersectionVoiceAnnouncement, intersection, announcementContext)
    }

    /**
     * Determines if the given geopoint isReachable and, if needed, if the cardinal direction should
     * also be mentioned.
     */
    private fun getAnnouncementFor(
        voiceAnnouncement: VoiceAnnouncement, geoPoint: GeoPoint, announcementContext: AnnouncementContext, isReachablePlace: Boolean = false
    ): String {
        val lastKnownLocation = announcementContext.location

        // The margin widens when the fix is poor. An accuracy of 10 m gives a 12 m threshold (10 ×
        // 1.2), and 20 m gives 40 m (20 × 2). Exactly 15 m still uses 1.2, giving 18 m.
        var accuracyMultiplier = 1.2f
        if (lastKnownLocation.accuracy > 15f) {
            accuracyMultiplier = 2f
        }

        val distance = geoPoint.getDistanceToCenter(lastKnownLocation)
        // A point counts as reachable only when it lies beyond that threshold and is either
        // reachable from the location or hinted reachable by the caller.
        val reachable = (geoPoint.reachableFrom(lastKnownLocation) || isReachablePlace) && (distance > lastKnownLocation.accuracy * accuracyMultiplier)

        if (distance > lastKnownLocation.accuracy * accuracyMultiplier) {
            val lastBearing = CompassDevice.getInstance(context).lastBearing

            if (LzPreferences(context).highSpeedAnnouncementMode == "relative" && lastBearing != null) {
                val announcer = RelativeFourWayDirectionAnnouncer(context, reachable)
                // The compass bearing is written onto the context's location before the relative
                // announcer runs.
                announcementContext.location.bearing = lastBearing
                return announcer.getStringAnnouncement(voiceAnnouncement, announcementContext)
            } else {
                val announcer = CardinalAnnouncer(context, reachable)
                return announcer.getStringAnnouncement(voiceAnnouncement, announcementContext)
            }
        } else {
            // Within the threshold, reachable is always false because its distance condition
            // fails, so the SimpleAnnouncer built here never appends a distance.
            val announcer = SimpleAnnouncer(context, reachable)
            return announcer.getStringAnnouncement(voiceAnnouncement, announcementContext)
        }
    }
}

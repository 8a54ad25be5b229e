/*
 * Turns a place, indoor place or intersection announcement into speakable text for fast travel.
 * Both place overloads build the place's name with PlaceAnnouncementMaker and pass it to one
 * private helper, which picks the output from the distance to the user's current fix and its
 * accuracy. A nearby point gets its bare name. Otherwise the helper hands off to the relative or
 * the cardinal announcer, based on a saved preference. Intersections skip the helper and go
 * straight to SimpleAnnouncer.
 */
package com.soldelio.lib.exploration.announce.strategy

import android.content.Context

import com.soldelio.data.GeoPoint
import com.soldelio.data.place.PlaceAnnouncementMaker
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.exploration.announce.AnnouncementContext
import com.soldelio.lib.exploration.announce.IndoorPlaceVoiceAnnouncement
import com.soldelio.lib.exploration.announce.IntersectionVoiceAnnouncement
import com.soldelio.lib.exploration.announce.PlaceVoiceAnnouncement
import com.soldelio.lib.exploration.announce.VoiceAnnouncement

class HighSpeedAnnouncingStrategy(context: Context) : AnnouncingStrategy(context) {

    override fun getAnnouncementFor(
        indoorPlaceVoiceAnnouncement: IndoorPlaceVoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): String {
        val place = indoorPlaceVoiceAnnouncement.place
        // A new maker is built on every call; the name it returns is only spoken as-is when the
        // user is already close to the place.
        val announceableText = PlaceAnnouncementMaker(context).makeAnnouncement(place)
        return getAnnouncementFor(indoorPlaceVoiceAnnouncement, announceableText, place, announcementContext)
    }

    override fun getAnnouncementFor(
        placeVoiceAnnouncement: PlaceVoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): String {
        val place = placeVoiceAnnouncement.place
        val announceableText = PlaceAnnouncementMaker(context).makeAnnouncement(place)
        return getAnnouncementFor(placeVoiceAnnouncement, announceableText, place, announcementContext)
    }

    override fun getAnnouncementFor(
        intersectionVoiceAnnouncement: IntersectionVoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): String {
        // Intersections never get the distance checks and always use SimpleAnnouncer with its flag
        // set to false.
        return SimpleAnnouncer(context, false).getStringAnnouncement(intersectionVoiceAnnouncement, announcementContext)
    }

    /**
     * The user counts as at the point when distanceToCenter is at most 1.2 times the fix accuracy.
     * With accuracy 10 m, that means within 12 m.
     */
    private fun getAnnouncementFor(
        voiceAnnouncement: VoiceAnnouncement,
        announceableText: String,
        geoPoint: GeoPoint,
        announcementContext: AnnouncementContext
    ): String {
        val lastKnownLocation = announcementContext.location
        val distance = geoPoint.getDistance(lastKnownLocation)
        val distanceToCenter = geoPoint.getDistanceToCenter(lastKnownLocation)
        // The reachable flag is true only when the point is reachable from the fix, more than 1.5
        // times the accuracy from its center, and more than 50 m away. It becomes the second
        // constructor argument of the chosen announcer. In RelativeFourWayDirectionAnnouncer, that
        // argument decides whether a distance is spoken.
        val reachable = geoPoint.reachableFrom(lastKnownLocation) && distanceToCenter > lastKnownLocation.accuracy * 1.5 && distance > 50
        val lzPreferences = LzPreferences(context)
        val announcementMode = lzPreferences.getHighSpeedAnnouncementMode()

        if (distanceToCenter <= lastKnownLocation.accuracy * 1.2) {
            return announceableText
        }

        // Only the exact value "relative" picks relative directions. Any other stored mode falls
        // back to cardinal directions.
        return if (announcementMode == "relative") {
            RelativeFourWayDirectionAnnouncer(context, reachable).getStringAnnouncement(voiceAnnouncement, announcementContext)
        } else {
            CardinalAnnouncer(context, reachable).getStringAnnouncement(voiceAnnouncement, announcementContext)
        }
    }
}

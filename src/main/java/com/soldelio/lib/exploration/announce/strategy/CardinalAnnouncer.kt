/*
 * Describes places, indoor places, intersections and acquired locations by their cardinal
 * direction from the user, with or without the distance. Each public override builds the base text
 * and passes it, with the target point, to one private getAnnouncementFor. That method reads the
 * bearing and distance from announcementContext.location and picks the string template. Place
 * tracking speaks only the distance and direction, and the announceDistance flag, fixed at
 * construction, decides whether distances are added elsewhere.
 */
package com.soldelio.lib.exploration.announce.strategy

import android.content.Context
import android.location.Location

import com.soldelio.R
import com.soldelio.data.GeoPoint
import com.soldelio.data.place.Place
import com.soldelio.data.place.PlaceAnnouncementMaker
import com.soldelio.lib.NavigationHelper
import com.soldelio.lib.exploration.announce.AcquiredLocationVoiceAnnouncement
import com.soldelio.lib.exploration.announce.AnnouncementContext
import com.soldelio.lib.exploration.announce.IndoorPlaceVoiceAnnouncement
import com.soldelio.lib.exploration.announce.IntersectionAnnouncementMaker
import com.soldelio.lib.exploration.announce.IntersectionVoiceAnnouncement
import com.soldelio.lib.exploration.announce.PlaceTrackingVoiceAnnouncement
import com.soldelio.lib.exploration.announce.PlaceVoiceAnnouncement

class CardinalAnnouncer(context: Context, private val announceDistance: Boolean) :
    AnnouncingStrategy(context) {

    /**
     * approximateBearing is a string resource id, which is resolved here into the direction word.
     */
    private fun getAnnouncement(announcementText: String, approximateBearing: Int): String {
        return String.format(
            context.getString(R.string.place_announcement_cardinal_no_distance),
            announcementText,
            context.getString(approximateBearing)
        )
    }

    private fun getAnnouncementWithDistance(
        announcementText: String, approximateBearing: Int,
        distanceString: String
    ): String {
        return String.format(
            context.getString(R.string.place_announcement_cardinal),
            announcementText,
            distanceString,
            context.getString(approximateBearing)
        )
    }

    /**
     * Location.bearingTo gives the bearing in degrees east of true north from the user toward the
     * point. NavigationHelper turns that bearing into the resource id of a cardinal direction
     * name.
     */
    private fun getApproximateBearing(geoPoint: GeoPoint, location: Location): Int {
        val bearingTo = location.bearingTo(geoPoint.location)
        return NavigationHelper().getCardinalDirection(bearingTo.toDouble())
    }

    private fun getDistanceString(geoPoint: GeoPoint, location: Location): String {
        val distance = geoPoint.getDistance(location)
        return NavigationHelper().distanceToString(
            context,
            distance,
            false
        )
    }

    private fun getTrackingAnnouncement(distanceString: String, approximateBearing: Int): String {
        return String.format(
                context.getString(R.string.tracking_place_distance_cardinal),
                distanceString,
                context.getString(approximateBearing)
            )
    }

    override fun getAnnouncementFor(
            indoorPlaceVoiceAnnouncement: IndoorPlaceVoiceAnnouncement,
            announcementContext: AnnouncementContext
    ): String {

        val place = indoorPlaceVoiceAnnouncement.place
        return getAnnouncementFor(
            PlaceAnnouncementMaker(context).makeAnnouncement(place),
            place,
            announcementContext
        )
    }

    override fun getAnnouncementFor(
        placeVoiceAnnouncement: PlaceVoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): String {

        val place = placeVoiceAnnouncement.place
        return getAnnouncementFor(
            PlaceAnnouncementMaker(context).makeAnnouncement(place),
            place,
            announcementContext
        )
    }

    override fun getAnnouncementFor(
            intersectionVoiceAnnouncement: IntersectionVoiceAnnouncement,
            announcementContext: AnnouncementContext
    ): String {

        val intersection = intersectionVoiceAnnouncement.intersection
        val intersectionAnnouncement =
            IntersectionAnnouncementMaker(
                context,
                announcementContext
            ).makeAnnouncement(intersection)

        // When IntersectionAnnouncementMaker returns null, the announcement is marked forceInvalid
        // and an empty string is returned. Callers then get no text, and the announcement carries
        // the flag.
        return if (intersectionAnnouncement == null) {
            intersectionVoiceAnnouncement.forceInvalid = true
            ""
        } else getAnnouncementFor(intersectionAnnouncement, intersection, announcementContext)
    }

    /**
     * This replaces the base class's wording for each acquisition type. Every acquisition is first
     * turned into a Place and then announced with a direction, like any other place.
     */
    override fun getAnnouncementFor(
        acquiredLocationVoiceAnnouncement: AcquiredLocationVoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): String {

        val place: Place = acquiredLocationVoiceAnnouncement.locationAcquisition.toPlace()
        return getAnnouncementFor(
            PlaceAnnouncementMaker(context).makeAnnouncement(place),
            place,
            announcementContext)
    }

    /**
     * The distance already stored on the announcement is used rather than measured again, and it
     * is spoken whatever announceDistance says. Only the bearing is taken from the current
     * location.
     */
    override fun getAnnouncementFor(
        placeTrackingVoiceAnnouncement: PlaceTrackingVoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): String {

        val userLocation = announcementContext.location
        val approximateBearing = getApproximateBearing(
            placeTrackingVoiceAnnouncement.place,
            userLocation
        )

        return getTrackingAnnouncement(
            NavigationHelper().distanceToString(
                context,
                placeTrackingVoiceAnnouncement.distance, false
            ),
            approximateBearing
        )
    }

    private fun getAnnouncementFor(
        announcementText: String, geoPoint: GeoPoint,
        announcementContext: AnnouncementContext
    ): String {

        val userLocation = announcementContext.location
        val approximateBearing = getApproximateBearing(geoPoint, userLocation)
        // Only a distance of exactly 0.0 drops the direction. A distance of 0.4 m still gets a
        // bearing and, when announceDistance is set, a distance string.
        val distance = geoPoint.getDistance(userLocation)
        val distanceString = getDistanceString(geoPoint, userLocation)

        return if (distance == 0.0) getAnnouncementOnLocation(announcementText)
        else if (announceDistance) getAnnouncementWithDistance(
            announcementText,
            approximateBearing,
            distanceString
        )
        else getAnnouncement(announcementText, approximateBearing)
    }

    /**
     * At the point itself, the base text is spoken unchanged, with no direction or distance added.
     */
    private fun getAnnouncementOnLocation(announcementText: String): String {
        return announcementText
    }
}

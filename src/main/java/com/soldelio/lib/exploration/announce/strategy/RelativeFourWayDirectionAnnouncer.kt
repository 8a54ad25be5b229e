/*
 * Builds spoken text that places a point ahead, behind, left or right of the user's current
 * heading. The heading comes from the latest fix's bearing. Each overload makes a base text,
 * usually via PlaceAnnouncementMaker or IntersectionAnnouncementMaker, and sends it to a private
 * helper. The helper works out an ApproximateBearing with NavigationHelper and fills a localized
 * format string, adding the distance only when announceDistance is set. The place, indoor and
 * tracking variants also append the floor name when the place is not reachable from the fix.
 * Companion functions map each of the four bearings to its string resource.
 */
package com.soldelio.lib.exploration.announce.strategy

import android.content.Context
import android.location.Location

import androidx.annotation.StringRes
import com.soldelio.R
import com.soldelio.data.GeoPoint
import com.soldelio.data.place.PlaceAnnouncementMaker
import com.soldelio.lib.NavigationHelper
import com.soldelio.lib.NavigationHelper.ApproximateBearing
import com.soldelio.lib.exploration.announce.AcquiredLocationVoiceAnnouncement
import com.soldelio.lib.exploration.announce.AnnouncementContext
import com.soldelio.lib.exploration.announce.IndoorPlaceVoiceAnnouncement
import com.soldelio.lib.exploration.announce.IntersectionAnnouncementMaker
import com.soldelio.lib.exploration.announce.IntersectionVoiceAnnouncement
import com.soldelio.lib.exploration.announce.PlaceTrackingVoiceAnnouncement
import com.soldelio.lib.exploration.announce.PlaceVoiceAnnouncement

/**
 * announceDistance is fixed at construction; strategies pass their reachable flag here, so one
 * instance either always or never speaks distances.
 */
class RelativeFourWayDirectionAnnouncer(context: Context, private var announceDistance: Boolean) : AnnouncingStrategy(context) {

    /**
     * Despite the name, this returns an ApproximateBearing, not a resource. It compares the
     * bearing from the fix to the point with the fix's own heading, using FRONT_CONE and BACK_CONE
     * as the front and back cone widths.
     */
    private fun getAnnouncementStringRes(geoPoint: GeoPoint, location: Location): ApproximateBearing {
        val bearingToGeoPoint = location.bearingTo(geoPoint.location)
        // Android's Location.getBearing() returns 0 when the fix has no bearing. In that case the
        // user is treated as facing north.
        val lastHeading = location.bearing.toDouble()
        val navigationHelper = NavigationHelper()
        return navigationHelper.getApproximateBearing(
            lastHeading,
            bearingToGeoPoint.toDouble(),
            FRONT_CONE.toDouble(),
            BACK_CONE.toDouble()
        )
    }

    /**
     * The distance is formatted by NavigationHelper with its third argument false, the same call
     * the tracking overload makes.
     */
    private fun getDistanceString(geoPoint: GeoPoint, location: Location): String {
        val navigationHelper = NavigationHelper()
        val distance = geoPoint.getDistance(location)
        return navigationHelper.distanceToString(context, distance, false)
    }

    private fun getTrackingAnnouncement(
        distance: String,
        bearing: ApproximateBearing
    ): String {
        // The tracking format strings take a single argument, the distance text. The direction is
        // carried by which resource is chosen.
        @StringRes val formatStringRes = trackingDistanceToStringRes(bearing)
        val formatString = context.getString(formatStringRes)
        return String.format(formatString, distance)
    }

    override fun getAnnouncementFor(
        indoorPlaceVoiceAnnouncement: IndoorPlaceVoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): String {
        val place = indoorPlaceVoiceAnnouncement.place
        val placeName = PlaceAnnouncementMaker(context).makeAnnouncement(place)

        val parentPlace = indoorPlaceVoiceAnnouncement.parentPlace
        // Each floor reference of the place is looked up in the parent's innerFloors, missing ones
        // are dropped, and the last match is used. Here parentPlace is read as non-null; the other
        // overloads allow null.
        val innerFloors = indoorPlaceVoiceAnnouncement.place.inFloor.mapNotNull { parentPlace.innerFloors[it] }
        val floor = innerFloors.lastOrNull()

        // Place announcement text
        val announcement = getAnnouncementFor(placeName, place, announcementContext)

        // If there is a floor and the place is not reachable from the current location, add floor name
        return if (!place.reachableFrom(announcementContext.location) && floor != null) {
            "$announcement $floor"
        } else announcement
    }

    override fun getAnnouncementFor(
        placeVoiceAnnouncement: PlaceVoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): String {
        val place = placeVoiceAnnouncement.place
        val placeName = PlaceAnnouncementMaker(context).makeAnnouncement(place)

        // Add floor name
        val parentPlace = placeVoiceAnnouncement.parentPlace
        // With no parent place, or no matching floor, floor stays null and no floor name is
        // appended.
        val floor = parentPlace?.let{place.inFloor.mapNotNull { parentPlace.innerFloors[it] }.lastOrNull()}

        // Place announcement text
        val announcement = getAnnouncementFor(placeName, place, announcementContext)

        // If there is a floor and the place is not reachable from the current location, add floor name
        return if (!place.reachableFrom(announcementContext.location) && floor != null) {
            "$announcement $floor"
        } else announcement
    }

    override fun getAnnouncementFor(
        intersectionVoiceAnnouncement: IntersectionVoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): String {
        val intersection = intersectionVoiceAnnouncement.intersection
        val announcementText = IntersectionAnnouncementMaker(context, announcementContext)
            .makeAnnouncement(intersection)

        return if (announcementText != null) {
            getAnnouncementFor(
                announcementText,
                intersection,
                announcementContext
            )
        } else {
            // A null intersection text marks the announcement invalid before returning an empty
            // string. Callers can then discard it rather than speak nothing.
            intersectionVoiceAnnouncement.forceInvalid = true
            ""
        }
    }

    override fun getAnnouncementFor(
        acquiredLocationVoiceAnnouncement: AcquiredLocationVoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): String {
        // The acquired location becomes a place so it can share the place name and direction path.
        // No floor name is added for it.
        val point = acquiredLocationVoiceAnnouncement.locationAcquisition.toPlace()
        val announceableText = PlaceAnnouncementMaker(context).makeAnnouncement(point)
        return getAnnouncementFor(
            announceableText,
            point,
            announcementContext
        )
    }

    override fun getAnnouncementFor(
        placeTrackingVoiceAnnouncement: PlaceTrackingVoiceAnnouncement, announcementContext: AnnouncementContext
    ): String {
        val location = announcementContext.location

        // The tracking path uses the distance stored on the announcement, not one computed from
        // the fix. Only the bearing is taken from the current location.
        val announcement = getAnnouncementStringRes(placeTrackingVoiceAnnouncement.place, location)

        // Add floor name
        val parentPlace = placeTrackingVoiceAnnouncement.parentPlace
        val floor = parentPlace?.let{placeTrackingVoiceAnnouncement.place.inFloor.mapNotNull { parentPlace.innerFloors[it] }.lastOrNull()}


        // The result is always "direction plus distance" text, whatever announceDistance says.
        val distanceText = getTrackingAnnouncement(
            NavigationHelper().distanceToString(
                context,
                placeTrackingVoiceAnnouncement.distance,
                false
            ), announcement
        )

        // If there is a floor and the place is not reachable from the current location, add floor name
        return if (!placeTrackingVoiceAnnouncement.place.reachableFrom(location) && floor != null) {
            "$distanceText $floor"
        } else distanceText
    }

    /**
     * Returns an Announcement text for a Voice-Announcement given a text to announce,
     * a GeoPoint (either a Place or an Intersection), and an AnnouncementContext.
     * @param announcementText The text to be announced by TTS.
     * @param geoPoint A Place or Intersection POI.
     * @param announcementContext The current AnnouncementContext.
     */
    private fun getAnnouncementFor(
        announcementText: String,
        geoPoint: GeoPoint,
        announcementContext: AnnouncementContext
    ): String {
        // Both branches need the direction. Only the announceDistance branch also measures the
        // distance.
        val location = announcementContext.location
        val direction = getAnnouncementStringRes(geoPoint, location)
        // When true, the text reads as bearing plus distance. When false, only the bearing is
        // spoken.
        return if (announceDistance) {
            @StringRes val formatStringRes = bearingAndDistanceToStringRes(direction)
            val distance = getDistanceString(geoPoint, location)

            val formatString = context.getString(formatStringRes)
            // The argument order (text first, then distance) must match the placeholders in every
            // bearing_distance string resource.
            String.format(formatString, announcementText, distance)
        } else {
            @StringRes val formatStringRes = bearingToStringRes(direction)
            val formatString = context.getString(formatStringRes)
            String.format(formatString, announcementText)
        }
    }

    companion object {
        /**
         * The cone widths handed to NavigationHelper.getApproximateBearing, the front one narrower
         * than the back one.
         */
        const val FRONT_CONE = 40f
        const val BACK_CONE = 90f

        /**
         * Maps a bearing to a one-argument format resource that expects the announcement text.
         */
        @StringRes
        fun bearingToStringRes(bearing: ApproximateBearing): Int {
            return when (bearing) {
                ApproximateBearing.FRONT -> R.string.place_announcement_bearing_front
                ApproximateBearing.BACK -> R.string.place_announcement_bearing_back
                ApproximateBearing.LEFT -> R.string.place_announcement_bearing_left
                ApproximateBearing.RIGHT -> R.string.place_announcement_bearing_right
            }
        }

        /**
         * Converts from a bearing (left, right, front, back) to a StringRes for use to be announced by TTS
         */
        @StringRes
        fun bearingAndDistanceToStringRes(bearing: ApproximateBearing): Int {
            return when (bearing) {
                ApproximateBearing.FRONT -> R.string.place_announcement_bearing_distance_front
                ApproximateBearing.BACK -> R.string.place_announcement_bearing_distance_back
                ApproximateBearing.LEFT -> R.string.place_announcement_bearing_distance_left
                ApproximateBearing.RIGHT -> R.string.place_announcement_bearing_distance_right
            }
        }

        /**
         * Maps a bearing to the tracking format resource that takes the distance text.
         */
        @StringRes
        fun trackingDistanceToStringRes(bearing: ApproximateBearing): Int {
            return when (bearing) {
                ApproximateBearing.FRONT -> R.string.tracking_place_distance_bearing_front
                ApproximateBearing.BACK -> R.string.tracking_place_distance_bearing_back
                ApproximateBearing.LEFT -> R.string.tracking_place_distance_bearing_left
                ApproximateBearing.RIGHT -> R.string.tracking_place_distance_bearing_right
            }
        }
    }
}

/*
 * Turns each kind of voice announcement into the text to be spoken. getStringAnnouncement checks
 * the announcement's runtime type and routes it to the matching getAnnouncementFor overload. It
 * passes the AnnouncementContext along to overloads that need the user's location. Subclasses must
 * supply the place, indoor-place and intersection texts and may override the open overloads. The
 * base versions build strings from Android string resources through the shared context, and place
 * tracking at a positive distance hands its work to a second strategy chosen by a stored
 * preference.
 */
package com.soldelio.lib.exploration.announce.strategy

import android.content.Context

import com.soldelio.R
import com.soldelio.data.LocationAcquiredFromGeocoding
import com.soldelio.data.LocationAcquiredFromIndoorPlace
import com.soldelio.data.LocationAcquiredFromLatLng
import com.soldelio.data.MessagePointAnnouncementMaker
import com.soldelio.data.web.MessagePoint
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.exploration.ArcVoiceAnnouncement
import com.soldelio.lib.exploration.announce.AcquiredLocationVoiceAnnouncement
import com.soldelio.lib.exploration.announce.AnnouncementContext
import com.soldelio.lib.exploration.announce.IndoorPlaceVoiceAnnouncement
import com.soldelio.lib.exploration.announce.IntersectionVoiceAnnouncement
import com.soldelio.lib.exploration.announce.LzPlaceWelcomeVoiceAnnouncement
import com.soldelio.lib.exploration.announce.MessagePointVoiceAnnouncement
import com.soldelio.lib.exploration.announce.PlaceTrackingVoiceAnnouncement
import com.soldelio.lib.exploration.announce.PlaceVoiceAnnouncement
import com.soldelio.lib.exploration.announce.SimpleMessageVoiceAnnouncement
import com.soldelio.lib.exploration.announce.VehicleTrackingVoiceAnnouncement
import com.soldelio.lib.exploration.announce.VoiceAnnouncement
import com.soldelio.lib.exploration.announce.WhereIAmVoiceAnnouncement
import com.soldelio.lib.exploration.compass.CompassVoiceAnnouncement

import java.util.Locale

/**
 * context is the only state this class holds and is shared with subclasses. Each call reads
 * resources and preferences through it again, so nothing is kept between announcements.
 */
abstract class AnnouncingStrategy(protected val context: Context) {

    /**
     * joinToString uses its default ", " separator, so places A and B fill the indoor_welcome
     * template as "A, B".
     */
    private fun getAnnouncementFor(voiceAnnouncement: LzPlaceWelcomeVoiceAnnouncement): String {
        return context.getString(
            R.string.indoor_welcome,
            voiceAnnouncement.places.joinToString { it.name })
    }

    /**
     * The when tests its branches in order, so an announcement that matches two listed types takes
     * the first branch it matches. Simple messages are returned unchanged, and any type not listed
     * throws an AssertionError that carries the announcement.
     */
    fun getStringAnnouncement(
        voiceAnnouncement: VoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): String {

        return when (voiceAnnouncement) {

            is PlaceVoiceAnnouncement ->
                getAnnouncementFor(voiceAnnouncement, announcementContext)

            is MessagePointVoiceAnnouncement ->
                getAnnouncementFor(voiceAnnouncement, announcementContext)

            is IntersectionVoiceAnnouncement ->
                getAnnouncementFor(voiceAnnouncement, announcementContext)

            is AcquiredLocationVoiceAnnouncement ->
                getAnnouncementFor(voiceAnnouncement, announcementContext)

            is SimpleMessageVoiceAnnouncement ->
                voiceAnnouncement.message

            is WhereIAmVoiceAnnouncement ->
                getAnnouncementFor(voiceAnnouncement, announcementContext)

            is PlaceTrackingVoiceAnnouncement ->
                getAnnouncementFor(voiceAnnouncement, announcementContext)

            is VehicleTrackingVoiceAnnouncement ->
                getAnnouncementFor(voiceAnnouncement, announcementContext)

            is LzPlaceWelcomeVoiceAnnouncement ->
                getAnnouncementFor(voiceAnnouncement)

            is IndoorPlaceVoiceAnnouncement ->
                getAnnouncementFor(voiceAnnouncement, announcementContext)

            is ArcVoiceAnnouncement ->
                getAnnouncementFor(voiceAnnouncement)

            is CompassVoiceAnnouncement ->
                getAnnouncementFor(voiceAnnouncement, announcementContext)

            else -> throw AssertionError(voiceAnnouncement)
        }
    }

    /**
     * Once the arc has a lastTimeNotified value, the text comes from its message point through
     * MessagePointAnnouncementMaker. Before that, the arc's own message is spoken.
     */
    private fun getAnnouncementFor(arcVoiceAnnouncement: ArcVoiceAnnouncement): String {
        return if (arcVoiceAnnouncement.lastTimeNotified != null) MessagePointAnnouncementMaker().makeAnnouncement(
            arcVoiceAnnouncement.messagePoint
        )
        else arcVoiceAnnouncement.message
    }

    /**
     * A positive distance is handed to a new strategy built with its distance flag set to true. A
     * distance of zero or less speaks the arrival template filled with the place name; for
     * example, a distance of 0 gives tracking_arrived with that name.
     */
    open fun getAnnouncementFor(
        placeTrackingVoiceAnnouncement: PlaceTrackingVoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): String {

        val announcement: String =
            if (placeTrackingVoiceAnnouncement.distance > 0) {
                // LzPreferences is built anew on each call. The value "relative" selects
                // RelativeFourWayDirectionAnnouncer, and any other value selects
                // CardinalAnnouncer.
                if (LzPreferences(context).highSpeedAnnouncementMode == "relative") {
                    val announcer = RelativeFourWayDirectionAnnouncer(
                        context,
                        true
                    )
                    announcer.getAnnouncementFor(
                        placeTrackingVoiceAnnouncement,
                        announcementContext
                    )
                } else {
                    // CardinalAnnouncer overrides this overload, so the call below runs its
                    // distance-and-bearing text instead of coming back into this method.
                    val announcer: AnnouncingStrategy =
                        CardinalAnnouncer(
                            context,
                            true
                        )
                    announcer.getAnnouncementFor(
                        placeTrackingVoiceAnnouncement,
                        announcementContext
                    )
                }
            } else {
                String.format(
                    Locale.getDefault(),
                    context.getString(R.string.tracking_arrived),
                    placeTrackingVoiceAnnouncement.place.name
                )
            }
        return announcement
    }

    /**
     * Unlike place tracking, vehicle tracking needs no second strategy. A positive distance fills
     * tracking_vehicle_distance_announce with the route and the second element of the pair from
     * getFormattedDistance. Zero or less reuses the arrival template, with the route in the name's
     * place.
     */
    open fun getAnnouncementFor(
        vehicleTrackingVoiceAnnouncement: VehicleTrackingVoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): String {

        val announcement: String
        announcement = if (vehicleTrackingVoiceAnnouncement.distance > 0) {
            context.getString(
                R.string.tracking_vehicle_distance_announce,
                vehicleTrackingVoiceAnnouncement.vehicle.route,
                SoldelioUtils.getFormattedDistance(
                    context,
                    vehicleTrackingVoiceAnnouncement.distance
                ).second
            )
        } else {
            java.lang.String.format(
                Locale.getDefault(),
                context.getString(R.string.tracking_arrived),
                vehicleTrackingVoiceAnnouncement.vehicle.route
            )
        }

        return announcement
    }

    /**
     * The text comes only from the message point, and announcementContext is not used.
     */
    open fun getAnnouncementFor(
        messagePointVoiceAnnouncement: MessagePointVoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): String {
        val messagePoint: MessagePoint = messagePointVoiceAnnouncement.messagePoint
        return MessagePointAnnouncementMaker().makeAnnouncement(messagePoint)
    }

    open fun getAnnouncementFor(
        acquiredLocationVoiceAnnouncement: AcquiredLocationVoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): String {
        val locationAcquisition = acquiredLocationVoiceAnnouncement.locationAcquisition
        // This when is an expression with no else branch, so these three branches must cover every
        // type the compiler allows for locationAcquisition. A new kind of acquisition will not
        // compile until it gets a branch here. Indoor places speak every name from
        // getPlacesToAnnounceFrom(null), joined with commas.
        return when (locationAcquisition) {
            is LocationAcquiredFromIndoorPlace ->
                String.format(
                    Locale.getDefault(),
                    context.getString(R.string.you_are_in_place),
                    locationAcquisition.accessiblePlaceNode
                        .getPlacesToAnnounceFrom(null).joinToString { place -> place.name })
            is LocationAcquiredFromGeocoding ->
                String.format(
                    Locale.getDefault(),
                    context.getString(R.string.you_are_on),
                    locationAcquisition.address)
            is LocationAcquiredFromLatLng ->
                String.format(
                    Locale.getDefault(),
                    context.getString(R.string.you_are_in_place),
                    locationAcquisition.toPlace().name)
        }
    }

    /**
     * With a bearing, the wording comes from the object that SoldelioUtils picks for the bearing
     * in degrees. A street name that is empty or only whitespace drops the street from the
     * sentence. Without a bearing, the street name goes into you_are_moving_on_no_bearing as it
     * is, even when blank.
     */
    open fun getAnnouncementFor(
        whereIAmVoiceAnnouncement: WhereIAmVoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): String {
        val location = announcementContext.location

        if (location.hasBearing()) {
            val streetName = whereIAmVoiceAnnouncement.streetName
            val orientationPreference =
                SoldelioUtils(context).getOrientationByPreference(
                    location.bearing.toDouble()
                )

            return if (streetName.trim().isEmpty()) {
                orientationPreference.movingOn()
            } else {
                orientationPreference.movingOnStreet(whereIAmVoiceAnnouncement.streetName)
            }

        } else {
            return String.format(
                context.getString(R.string.you_are_moving_on_no_bearing), whereIAmVoiceAnnouncement.streetName
            )
        }
    }
    
    /**
     * These three abstract overloads have no default text, so each concrete strategy must decide
     * how a place, indoor place or intersection is described.
     */
    abstract fun getAnnouncementFor(
        indoorPlaceVoiceAnnouncement: IndoorPlaceVoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): String

    abstract fun getAnnouncementFor(
        intersectionVoiceAnnouncement: IntersectionVoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): String

    abstract fun getAnnouncementFor(
        placeVoiceAnnouncement: PlaceVoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): String

    /**
     * Like message points, a compass announcement is spoken as the text
     * MessagePointAnnouncementMaker builds from its message point.
     */
    open fun getAnnouncementFor(
        compassVoiceAnnouncement: CompassVoiceAnnouncement,
        announcementContext: AnnouncementContext
    ): String {
        val messagePoint: MessagePoint = compassVoiceAnnouncement.messagePoint
        return MessagePointAnnouncementMaker().makeAnnouncement(messagePoint)
    }

}

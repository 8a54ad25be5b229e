/*
 * Assigns each kind of voice announcement a numeric priority and a required pre-delay time, and is
 * the shared base for the mode-specific prioritizers. Places and intersections are scored from
 * their distance to the user's Location, with tuning values read from Firebase Remote Config on
 * every call. Message points depend on whether a default message exists, and every other kind gets
 * fixed numbers. The methods only write fields on the announcement passed in, and the subclasses
 * shown call super.visit first and then adjust what it wrote.
 */
package com.soldelio.lib.exploration.announce.prioritize

import android.location.Location

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.soldelio.data.GeoPoint
import com.soldelio.lib.exploration.ArcVoiceAnnouncement
import com.soldelio.lib.exploration.announce.AcquiredLocationVoiceAnnouncement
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

import kotlin.math.exp

abstract class BasePrioritizerVisitor : VoiceAnnouncementPrioritizer {

    /**
     * Priority is PLACE_BASE_PRIORITY plus the distance, and the pre-delay is expB times e raised
     * to distance times expA, truncated by toLong. Example with expA 0.01 and expB 100: a
     * reachable point at distance 100 gets priority 200.0 and pre-delay exp(1) × 100 ≈ 271.8,
     * stored as 271.
     */
    private fun prioritizeExponential(
        voiceAnnouncement: VoiceAnnouncement, point: GeoPoint, userLocation: Location,
        expA: Double, expB: Double
    ) {
        /*
        The priority value of an announcement grows with its distance from the user
        (a huge value when the point is not reachable). The pre-delay time grows
        exponentially with that distance.
         */
        val distance: Double = if (point.reachableFrom(userLocation)) {
            point.getDistance(userLocation)
        } else {
            // An unreachable point is scored at distance HUGE_PRIORITY, giving priority 300100.0.
            // With expA 0.01, exp(3000) overflows to infinity, which toLong turns into
            // Long.MAX_VALUE.
            HUGE_PRIORITY
        }

        voiceAnnouncement.priority = PLACE_BASE_PRIORITY + distance
        voiceAnnouncement.requiredPreDelayTime = (exp(distance * expA) * expB).toLong()
    }

    /**
     * Only forwards to the interface's default, which picks the visit overload below from the
     * announcement's runtime type.
     */
    override fun prioritize(voiceAnnouncement: VoiceAnnouncement, userLocation: Location) {
        super.prioritize(voiceAnnouncement, userLocation)
    }

    /**
     * The ten-point cut for places whose source equals the literal below is worth ten units of
     * distance: such a place at distance 30 ends at 120.0, level with another source's place at
     * distance 20.
     */
    override fun visit(placeVoiceAnnouncement: PlaceVoiceAnnouncement, userLocation: Location) {
        // The place is passed both as the announcement and as the point to measure. Both exponent
        // keys are read anew on every visit, and if place_predelay_exp_b has no value it reads as
        // 0.0, which makes the pre-delay 0 at any distance.
        prioritizeExponential(
            placeVoiceAnnouncement, placeVoiceAnnouncement, userLocation,
            FirebaseRemoteConfig.getInstance().getDouble("place_predelay_exp_a"),
            FirebaseRemoteConfig.getInstance().getDouble("place_predelay_exp_b")
        )

        // Give precedence to LZ places.
        if (placeVoiceAnnouncement.place.source == "Soldelio") {
            // Lowering the value moves Soldelio places ahead of other places at the same
            // distance.
            placeVoiceAnnouncement.priority -= 10
        }
    }

    override fun visit(
        indoorPlaceVoiceAnnouncement: IndoorPlaceVoiceAnnouncement,
        userLocation: Location
    ) {
        indoorPlaceVoiceAnnouncement.priority = 10.0
        indoorPlaceVoiceAnnouncement.requiredPreDelayTime = 150
    }

    override fun visit(
        messagePointVoiceAnnouncement: MessagePointVoiceAnnouncement,
        userLocation: Location
    ) {
        // A null default message both marks the announcement invalid and gives it priority 0.0.
        // The pre-delay of 150 is written on both paths.
        if (messagePointVoiceAnnouncement.messagePoint.defaultMessage != null) {
            messagePointVoiceAnnouncement.priority = 10.0
        } else {
            // If we don't have a default message to say, don't say anything.
            messagePointVoiceAnnouncement.priority = 0.0
            messagePointVoiceAnnouncement.setValid(false)
        }
        messagePointVoiceAnnouncement.requiredPreDelayTime = 150
    }

    override fun visit(arcVoiceAnnouncement: ArcVoiceAnnouncement, userLocation: Location) {
        arcVoiceAnnouncement.priority = 6.0
        arcVoiceAnnouncement.requiredPreDelayTime = 150
    }

    override fun visit(
        intersectionVoiceAnnouncement: IntersectionVoiceAnnouncement,
        userLocation: Location
    ) {

        // Intersection announcements further from the user get a larger priority value.
        val distanceFromUser =
            intersectionVoiceAnnouncement.intersection.getDistance(userLocation)
        // Example: an intersection at distance 20 gets 50 + 20 = 70.0.
        intersectionVoiceAnnouncement.priority = INTERSECTION_BASE_PRIORITY + distanceFromUser
        // If the key has no value, it reads as 0.0, so any intersection at a positive distance
        // gets Double.MAX_VALUE. The early return leaves requiredPreDelayTime as it was before
        // this call, and a subclass that runs after super.visit may still rewrite it.
        if (distanceFromUser > FirebaseRemoteConfig.getInstance().getDouble("intersection_announce_distance")) {
            intersectionVoiceAnnouncement.priority = Double.MAX_VALUE
            return
        }
        // Example: at distance 20 and speed 4, the pre-delay is 20 / 4 × 1000 − 1000 = 4000.
        if (userLocation.hasSpeed()) {
            // Assume the user will hear the intersection announcement 1 second before crossing.
            intersectionVoiceAnnouncement.requiredPreDelayTime = (distanceFromUser /
                    userLocation.speed * 1000).toLong() - 1000
        } else {
            intersectionVoiceAnnouncement.requiredPreDelayTime = 300
        }
    }

    override fun visit(
        compassVoiceAnnouncement: CompassVoiceAnnouncement,
        userLocation: Location
    ) {
        compassVoiceAnnouncement.priority = 0.0
        compassVoiceAnnouncement.requiredPreDelayTime = 150
    }

    override fun visit(
        acquiredLocationVoiceAnnouncement: AcquiredLocationVoiceAnnouncement,
        userLocation: Location
    ) {
        acquiredLocationVoiceAnnouncement.priority = 0.0
        acquiredLocationVoiceAnnouncement.requiredPreDelayTime = 150
    }

    override fun visit(
        simpleMessageVoiceAnnouncement: SimpleMessageVoiceAnnouncement,
        userLocation: Location
    ) {
        simpleMessageVoiceAnnouncement.priority = 10.0
        simpleMessageVoiceAnnouncement.requiredPreDelayTime = 150
    }

    override fun visit(
        lzPlaceWelcomeVoiceAnnouncement: LzPlaceWelcomeVoiceAnnouncement,
        userLocation: Location
    ) {
        lzPlaceWelcomeVoiceAnnouncement.priority = 1.0
        lzPlaceWelcomeVoiceAnnouncement.requiredPreDelayTime = 150
    }

    override fun visit(
        whereIAmVoiceAnnouncement: WhereIAmVoiceAnnouncement,
        userLocation: Location
    ) {
        whereIAmVoiceAnnouncement.priority = 5.0
        whereIAmVoiceAnnouncement.requiredPreDelayTime = 150
    }

    override fun visit(
        placeTrackingVoiceAnnouncement: PlaceTrackingVoiceAnnouncement,
        userLocation: Location
    ) {
        placeTrackingVoiceAnnouncement.priority = 3.0
        placeTrackingVoiceAnnouncement.requiredPreDelayTime = 150
    }

    override fun visit(
        vehicleTrackingVoiceAnnouncement: VehicleTrackingVoiceAnnouncement,
        userLocation: Location
    ) {
        vehicleTrackingVoiceAnnouncement.priority = 3.0
        vehicleTrackingVoiceAnnouncement.requiredPreDelayTime = 150
    }

    /**
     * The two base priorities are Float while HUGE_PRIORITY is Double, and adding a Double
     * distance to a Float base yields a Double. Intersections start 50 below places, so at equal
     * distance an intersection gets the smaller value.
     */
    companion object {
        val PLACE_BASE_PRIORITY = 100.0f
        val INTERSECTION_BASE_PRIORITY = 50.0f
        val HUGE_PRIORITY = 300000.0
    }
}

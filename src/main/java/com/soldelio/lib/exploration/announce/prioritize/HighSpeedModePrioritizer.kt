package com.soldelio.lib.exploration.announce.prioritize

import android.location.Location

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.soldelio.data.Intersection
import com.soldelio.lib.CurrentStreetInIntersectionEstimator
import com.soldelio.lib.exploration.announce.IntersectionVoiceAnnouncement
import com.soldelio.lib.exploration.announce.PlaceVoiceAnnouncement

import java.security.SecureRandom

import kotlin.math.max

/**
 * Intersections are announced only within the high-speed distance, and only when they either cross
 * another primary or secondary street or win a random draw.
 */
open class HighSpeedModePrioritizer: BasePrioritizerVisitor() {

    // Street types that make an intersection worth announcing.
    companion object {
        private val highProfileStreetTypes = listOf("primary", "secondary")
    }

    private fun hasAnotherImportantStreet(
        intersection: Intersection,
        userLocation: Location
    ): Boolean {
        // May return null; then currentName is null and every named way counts as "another"
        // street.
        val currentWay =
            CurrentStreetInIntersectionEstimator.estimateIntersectingWay(
                intersection,
                userLocation
            )
        val currentName = currentWay?.name
        // Destructures each way into its name and type, and skips the street the user is estimated
        // to be on.
        for ((name, wayType) in intersection.ways) {
            if (name != currentName) {
                if (wayType in HighSpeedModePrioritizer.highProfileStreetTypes) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * A Soldelio place close by could fall below 100 after the base class subtracts 10; this
     * clamp brings it back to 100, so in this mode that precedence only matters for places farther
     * than 10 m.
     */
    override fun visit(placeVoiceAnnouncement: PlaceVoiceAnnouncement, userLocation: Location) {
        super.visit(placeVoiceAnnouncement, userLocation)

        // Keep the place priority value at least as large as the place base priority.
        placeVoiceAnnouncement.priority = max(
            BasePrioritizerVisitor.PLACE_BASE_PRIORITY.toDouble(),
            placeVoiceAnnouncement.priority + 0.0)
    }

    /**
     * The base visit runs first and may already have set MAX_VALUE using the general distance
     * setting; this method can only raise the priority further, never undo that.
     */
    override fun visit(intersectionVoiceAnnouncement: IntersectionVoiceAnnouncement, userLocation: Location) {
        super.visit(intersectionVoiceAnnouncement, userLocation)
        val maxIntersectionAnnounceDistance = (
                FirebaseRemoteConfig.getInstance().getDouble("high_speed_intersection_announce_distance")
                )

        // Determine if we should attempt to announce this intersection.
        // Intersections with another high-profile street are announced; others only at random.
        val intersection = intersectionVoiceAnnouncement.intersection
        var isInterestingPlace = false
        // The random draw runs before the street check and short-circuits it; a probability of 0
        // means only intersections with an important crossing street pass, and 1 means every
        // intersection passes.
        if (SecureRandom().nextDouble() < FirebaseRemoteConfig.getInstance()
                .getDouble("high_speed_other_streets_announce_probability")
        ) {
            isInterestingPlace = true
        } else if (hasAnotherImportantStreet(intersection, userLocation)) {
            isInterestingPlace = true
        }
        // Uses the announcement's own getDistance, whereas the base class uses the intersection's.
        if (intersectionVoiceAnnouncement.getDistance(userLocation) > maxIntersectionAnnounceDistance) {
            intersectionVoiceAnnouncement.priority = Double.MAX_VALUE
        } else if (!isInterestingPlace) {
            intersectionVoiceAnnouncement.priority = Double.MAX_VALUE
        }
    }
}

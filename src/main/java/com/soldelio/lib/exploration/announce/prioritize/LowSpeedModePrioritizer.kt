/*
 * Scores like the base class but adds one more cut for intersections. After the base check against
 * intersection_announce_distance, an intersection farther than
 * low_speed_intersection_announce_distance also gets Double.MAX_VALUE. The pre-delay written by
 * the base class is kept.
 */
package com.soldelio.lib.exploration.announce.prioritize

import android.location.Location

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.soldelio.lib.exploration.announce.IntersectionVoiceAnnouncement

open class LowSpeedModePrioritizer: BasePrioritizerVisitor() {

    override fun visit(intersectionVoiceAnnouncement: IntersectionVoiceAnnouncement, userLocation: Location) {
        super.visit(intersectionVoiceAnnouncement, userLocation)

        // Don't announce intersections farther away than the configured distance.
        val minMetersDistance = FirebaseRemoteConfig.getInstance().getDouble("low_speed_intersection_announce_distance")
        if (intersectionVoiceAnnouncement.getDistance(userLocation) > minMetersDistance) {
            intersectionVoiceAnnouncement.priority = Double.MAX_VALUE
        }
    }
}

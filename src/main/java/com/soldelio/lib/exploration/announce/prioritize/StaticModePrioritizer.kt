/*
 * Keeps the base scoring but limits intersections to a fixed distance of 25 instead of a Remote
 * Config value, and farther ones get Double.MAX_VALUE. The pre-delay is then always set to 300,
 * replacing any speed-based value.
 */
package com.soldelio.lib.exploration.announce.prioritize

import android.location.Location

import com.soldelio.lib.exploration.announce.IntersectionVoiceAnnouncement

class StaticModePrioritizer : BasePrioritizerVisitor() {
    override fun visit(intersectionVoiceAnnouncement: IntersectionVoiceAnnouncement, userLocation: Location) {
        super.visit(intersectionVoiceAnnouncement, userLocation)

        val minMetersDistance = 25.0
        if (intersectionVoiceAnnouncement.intersection.getDistance(userLocation) > minMetersDistance) {
            // Don't announce intersections in STATIC mode unless they are close.
            intersectionVoiceAnnouncement.priority = Double.MAX_VALUE
        }
        intersectionVoiceAnnouncement.requiredPreDelayTime = 300
    }
}

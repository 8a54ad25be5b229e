/*
 * Declares the visitor contract for scoring voice announcements: one visit overload per
 * announcement kind, each also taking the user's Location. The default prioritize method is the
 * entry point. It checks the announcement's runtime type and forwards it to the matching overload.
 * The implementations shown write priority and requiredPreDelayTime on the announcement passed in
 * and return nothing.
 */
package com.soldelio.lib.exploration.announce.prioritize

import android.location.Location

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

interface VoiceAnnouncementPrioritizer {
    /**
     * Each branch smart-casts the announcement, and that cast type selects the visit overload. A
     * new announcement kind therefore needs both a branch here and its own overload. Without them
     * it reaches the else branch and throws AssertionError with the announcement.
     */
    fun prioritize(voiceAnnouncement: VoiceAnnouncement, userLocation: Location) {
        // Branches are tested top to bottom. If one listed announcement class extends another
        // listed one, it must come above its parent to reach its own overload.
        when (voiceAnnouncement) {
            is PlaceVoiceAnnouncement -> visit(voiceAnnouncement, userLocation)
            is MessagePointVoiceAnnouncement -> visit(voiceAnnouncement, userLocation)
            is AcquiredLocationVoiceAnnouncement -> visit(voiceAnnouncement, userLocation)
            is IntersectionVoiceAnnouncement -> visit(voiceAnnouncement, userLocation)
            is SimpleMessageVoiceAnnouncement -> visit(voiceAnnouncement, userLocation)
            is WhereIAmVoiceAnnouncement -> visit(voiceAnnouncement, userLocation)
            is PlaceTrackingVoiceAnnouncement -> visit(voiceAnnouncement, userLocation)
            is VehicleTrackingVoiceAnnouncement -> visit(voiceAnnouncement, userLocation)
            is IndoorPlaceVoiceAnnouncement -> visit(voiceAnnouncement, userLocation)
            is ArcVoiceAnnouncement -> visit(voiceAnnouncement, userLocation)
            is LzPlaceWelcomeVoiceAnnouncement -> visit(voiceAnnouncement, userLocation)
            is CompassVoiceAnnouncement -> visit(voiceAnnouncement, userLocation)
            else -> throw AssertionError(voiceAnnouncement)
        }
    }

    /**
     * Each overload is abstract here, and BasePrioritizerVisitor implements all twelve. The mode
     * prioritizers therefore override only the overloads they change.
     */
    fun visit(
        placeVoiceAnnouncement: PlaceVoiceAnnouncement,
        userLocation: Location
    )

    fun visit(
        intersectionVoiceAnnouncement: IntersectionVoiceAnnouncement,
        userLocation: Location
    )

    fun visit(
        compassVoiceAnnouncement: CompassVoiceAnnouncement,
        userLocation: Location
    )

    fun visit(
        indoorPlaceVoiceAnnouncement: IndoorPlaceVoiceAnnouncement,
        userLocation: Location
    )

    fun visit(
        acquiredLocationVoiceAnnouncement: AcquiredLocationVoiceAnnouncement,
        userLocation: Location
    )

    fun visit(
        messagePointVoiceAnnouncement: MessagePointVoiceAnnouncement,
        userLocation: Location
    )

    fun visit(
        arcVoiceAnnouncement: ArcVoiceAnnouncement,
        userLocation: Location
    )

    fun visit(
        simpleMessageVoiceAnnouncement: SimpleMessageVoiceAnnouncement,
        userLocation: Location
    )

    fun visit(
        lzPlaceWelcomeVoiceAnnouncement: LzPlaceWelcomeVoiceAnnouncement,
        userLocation: Location
    )

    fun visit(
        whereIAmVoiceAnnouncement: WhereIAmVoiceAnnouncement,
        userLocation: Location
    )

    fun visit(
        placeTrackingVoiceAnnouncement: PlaceTrackingVoiceAnnouncement,
        userLocation: Location
    )

    fun visit(
        vehicleTrackingVoiceAnnouncement: VehicleTrackingVoiceAnnouncement,
        userLocation: Location
    )
}

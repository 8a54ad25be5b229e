package com.soldelio.exploration

import com.soldelio.TestKit.spoken
import org.junit.Assert.assertTrue
import org.junit.Test

class PlaceAnnouncementsTest : Exploring() {

    @Test
    fun walkingUpTheAvenueSpeaksTheNearbyPharmacyWithDistanceAndDirection() {
        start()
        walk(39.4686, -0.3771, 39.4697, -0.3771, 40)
        val pharmacy = spoken().filter { it.startsWith("Farmacia Central") }
        assertTrue(spoken().toString(), pharmacy.any {
            it.matches(Regex("Farmacia Central, \\d+ meters (ahead|behind you|to your (left|right)|to the \\w+)"))
        })
    }
}

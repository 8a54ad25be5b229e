/*
 * Checks that dropping to a rough fix for 35 seconds, then getting back a precise one, is
 * announced once each, in that order.
 */
package com.soldelio.exploration

import com.soldelio.TestKit.spoken
import org.junit.Assert.assertEquals
import org.junit.Test

class GpsSignalTest : Exploring() {

    @Test
    fun losingAndRegainingAPreciseFixIsSpoken() {
        start()
        stand(39.4712, -0.3764, 5)
        // An 80 m accuracy stands for a rough fix; the 5 m accuracy before and after stands for a
        // precise one.
        stand(39.4712, -0.3764, 35, accuracy = 80f)
        stand(39.4712, -0.3764, 35)
        // Only the two notices are kept, so other announcements cannot change the order being
        // checked.
        val notices = spoken().filter {
            it == "Only a rough location is available. Announcements may be less precise." || it == "GPS signal found."
        }
        assertEquals(listOf("Only a rough location is available. Announcements may be less precise.", "GPS signal found."), notices)
    }
}

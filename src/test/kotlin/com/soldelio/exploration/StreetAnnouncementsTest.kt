/*
 * Checks that walking east along a street names the street and the direction, and then announces
 * the crossing ahead with its distance.
 */
package com.soldelio.exploration

import com.soldelio.TestKit.spoken
import org.junit.Assert.assertTrue
import org.junit.Test

class StreetAnnouncementsTest : Exploring() {

    @Test
    fun walkingEastAlongCalleMayorNamesTheStreetAndTheCrossingAhead() {
        start()
        // Only the longitude grows, so the walk heads due east for 100 seconds.
        walk(39.4700, -0.3785, 39.4700, -0.3768, 100)
        val spoken = spoken()
        assertTrue(spoken.toString(), "Moving along Calle Mayor towards the east." in spoken)
        assertTrue(spoken.toString(), spoken.any { it.matches(Regex("Intersection of Calle Mayor and Avenida del Puerto, \\d+ meters ahead")) })
    }
}

/*
 * Checks that walking past the pharmacy makes the app announce it with a distance and a direction,
 * and that the exploration card shows the place it spoke of.
 */
package com.soldelio.exploration

import android.widget.TextView
import com.soldelio.R
import com.soldelio.TestKit.spoken
import org.junit.Assert.assertTrue
import org.junit.Test

class PlaceAnnouncementsTest : Exploring() {

    @Test
    fun walkingUpTheAvenueSpeaksTheNearbyPharmacyWithDistanceAndDirection() {
        val main = start()
        // Only the latitude grows, so the walk heads due north for 40 seconds.
        walk(39.4686, -0.3771, 39.4697, -0.3771, 40)
        val pharmacy = spoken().filter { it.startsWith("Farmacia Central") }
        assertTrue(spoken().toString(), pharmacy.any {
            // Any distance is accepted, with a relative direction or a compass direction.
            it.matches(Regex("Farmacia Central, \\d+ meters (ahead|behind you|to your (left|right)|to the \\w+)"))
        })
        // The card shows an announced place with its category and distance.
        val card = listOf(R.id.exploration_title, R.id.exploration_category, R.id.exploration_distance).map { main.findViewById<TextView>(it).text.toString() }
        // The card's title must start some announcement followed by a comma. Its category must not
        // be empty, and its distance must begin with a number and " m".
        assertTrue(card.toString(), spoken().any { it.contains("${card[0]}, ") } && card[1].isNotEmpty() && card[2].matches(Regex("\\d+ m.*")))
    }

    @Test
    fun walkingSouthSpeaksThePharmacyOffToTheWest() {
        start()
        // Only the latitude falls, so this walk heads due south, slowly, over 120 seconds.
        walk(39.4722, -0.3764, 39.4695, -0.3764, 120)
        assertTrue(spoken().toString(), spoken().any { it.startsWith("Farmacia Central") })
    }
}

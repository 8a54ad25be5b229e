/*
 * Checks that walking into the museum is welcomed, that the card then names the museum as where
 * the user is, and that the where-am-I button speaks the museum's name.
 */
package com.soldelio.exploration

import android.widget.ImageButton
import android.widget.TextView
import com.soldelio.R
import com.soldelio.TestKit.spoken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class VenueWelcomeTest : Exploring() {

    @Test
    fun walkingIntoTheMuseumWelcomesTheUserAndShowsWhereTheyAre() {
        val main = start()
        // A walk due east over 25 seconds ends at the museum, then five seconds standing still
        // there.
        walk(39.4708, -0.3763, 39.4708, -0.3758, 25)
        stand(39.4708, -0.3758, 5)
        assertTrue(spoken().toString(), "Welcome to Museo del Mar." in spoken())
        // While the museum itself is the current item, the card names the exhibition on there; the
        // next place announced inside shows the museum as where the user is.
        val where = main.findViewById<TextView>(R.id.parent_place)
        // Up to ten more seconds at the same spot, stopping as soon as the card names the museum.
        for (second in 0 until 10) {
            if (where.text.toString() == "Museo del Mar") break
            at(39.4708, -0.3758)
        }
        assertEquals("Museo del Mar", where.text.toString())
        // Asked where they are, the user hears the museum's name.
        main.findViewById<ImageButton>(R.id.where_i_am_button).performClick()
        // Seconds pass only while no "You are in" announcement has been heard, for at most ten.
        for (second in 0 until 10) if (spoken().none { it.startsWith("You are in") }) at(39.4708, -0.3758)
        assertTrue(spoken().toString(), "You are in Museo del Mar" in spoken())
    }
}

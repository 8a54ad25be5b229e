/*
 * Checks that the Events category lists coming events soonest first, with the event name in text1
 * and the place name in text3 of each row. Tapping the second row must open EventInfoFragment with
 * that event's id.
 */
package com.soldelio.social

import android.widget.TextView
import com.soldelio.AppTest
import com.soldelio.R
import com.soldelio.TestKit.launchSignedIn
import com.soldelio.TestKit.openCategory
import com.soldelio.TestKit.top
import com.soldelio.TestKit.waitFor
import com.soldelio.social.SocialScreens.rows
import com.soldelio.ui.EventInfoFragment
import org.junit.Assert.assertEquals
import org.junit.Test

class EventsByDateTest : AppTest() {

    @Test
    fun theEventsCategoryListsTheComingEventsSoonestFirstAndOpensOne() {
        val main = launchSignedIn()
        val list = openCategory(main, main.getString(R.string.events), R.id.events_recycler_view)
        // Place names are filled in after the rows appear, so the wait runs until every row's
        // text3 is non-empty.
        waitFor("the events' places") { rows(list).all { it.findViewById<TextView>(R.id.text3).text.isNotEmpty() } }

        val shown = rows(list).map { it.findViewById<TextView>(R.id.text1).text.toString() to it.findViewById<TextView>(R.id.text3).text.toString() }
        assertEquals(listOf(
            "Boats of the Old Harbour" to "Museo del Mar",
            "Puerto Alba Winter Market" to "Parque de los Olmos",
            "Christmas Concert at the Town Hall" to "Ayuntamiento de Puerto Alba",
            "New Year Accessible Walk" to "Parque de los Olmos",
            "Tactile Map Workshop" to "Museo del Mar"), shown)

        // Index 1 is the second event in date order, which is the event whose id is asserted
        // below.
        rows(list)[1].performClick()
        waitFor("event info") { top(main) is EventInfoFragment }
        assertEquals("ev-winter-market", (top(main) as EventInfoFragment).eventId)
    }
}

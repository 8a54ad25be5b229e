/*
 * Opens an event from the Events category and checks EventInfoFragment. It must show the date
 * range, the description, the organiser, the event's name in the location field, and a place
 * button labelled with the place's name. Tapping that button must open PlaceInfoFragment for the
 * place's id.
 */
package com.soldelio.social

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.soldelio.AppTest
import com.soldelio.R
import com.soldelio.TestKit.launchSignedIn
import com.soldelio.TestKit.openCategory
import com.soldelio.TestKit.texts
import com.soldelio.TestKit.top
import com.soldelio.TestKit.waitFor
import com.soldelio.social.SocialScreens.rows
import com.soldelio.ui.EventInfoFragment
import com.soldelio.ui.PlaceInfoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class EventInfoTest : AppTest() {

    @Test
    fun theEventScreenShowsTheEventAndLeadsToItsPlace() {
        val main = launchSignedIn()
        val list = openCategory(main, main.getString(R.string.events), R.id.events_recycler_view)
        rows(list).first { it.findViewById<TextView>(R.id.text1).text == "Puerto Alba Winter Market" }.performClick()

        waitFor("event info") { (top(main) as? EventInfoFragment)?.view != null }
        val info = top(main)!!.requireView()
        val place = info.findViewById<Button>(R.id.location_button)
        // The place button becomes visible only once the event's place has loaded, so the
        // assertions on its text come after this wait.
        waitFor("the event's place") { place.visibility == View.VISIBLE }
        // The platform's range formatter may put thin or no-break spaces around the dash.
        assertEquals("Dec 4, 2026 – Jan 6, 2027",
            info.findViewById<TextView>(R.id.date).text.toString().replace(Regex("[\\s\\u00A0\\u2009\\u202F]+"), " "))
        val shown = texts(info)
        assertTrue(shown.toString(), shown.containsAll(listOf(
            "Forty stalls of crafts, food and gifts among the elms. Paths between stalls are wide and level.",
            "Organiser", "Puerto Alba Town Council")))
        // The location field carries the event's name, while the button carries the place's name.
        assertEquals("Puerto Alba Winter Market", info.findViewById<TextView>(R.id.location).text.toString())
        assertEquals("Parque de los Olmos", place.text.toString())

        place.performClick()
        waitFor("the place") { top(main) is PlaceInfoFragment }
        assertEquals("parque-olmos", (top(main) as PlaceInfoFragment).place?.id)
    }
}

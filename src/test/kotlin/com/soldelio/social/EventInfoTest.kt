package com.soldelio.social

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.social.SocialScreens.locate
import com.soldelio.social.SocialScreens.openCategory
import com.soldelio.social.SocialScreens.rows
import com.soldelio.social.SocialScreens.shownList
import com.soldelio.social.SocialScreens.texts
import com.soldelio.social.SocialScreens.top
import com.soldelio.social.SocialScreens.waitUntil
import com.soldelio.stubserver.ApiServer
import com.soldelio.ui.EventInfoFragment
import com.soldelio.ui.ExplorationFragment
import com.soldelio.ui.PlaceInfoFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventInfoTest {

    @Before
    fun startBackends() {
        Starter.startBackends()
        FirebaseAuth.signIn("demo-user", "Demo User", "demo@example.org", true)
    }

    @After
    fun stopBackends() {
        ApiServer.stop()
    }

    @Test
    fun theEventScreenShowsTheEventAndLeadsToItsPlace() {
        val main = Starter.launch()
        locate(39.4700, -0.3772)
        openCategory(main, main.getString(R.string.events))
        val list = shownList(main, R.id.events_recycler_view, "events")
        rows(list).first { it.findViewById<TextView>(R.id.text1).text == "Puerto Alba Winter Market" }.performClick()

        waitUntil(what = "event info") { (top(main, ExplorationFragment::class.java) as? EventInfoFragment)?.view != null }
        val info = top(main, ExplorationFragment::class.java)!!.requireView()
        val place = info.findViewById<Button>(R.id.location_button)
        waitUntil(what = "the event's place") { place.visibility == View.VISIBLE }
        // The platform's range formatter may put thin or no-break spaces around the dash.
        assertEquals("Dec 4, 2026 – Jan 6, 2027",
            info.findViewById<TextView>(R.id.date).text.toString().replace(Regex("[\\s\\u00A0\\u2009\\u202F]+"), " "))
        val shown = texts(info)
        assertTrue(shown.toString(), shown.containsAll(listOf(
            "Forty stalls of crafts, food and gifts among the elms. Paths between stalls are wide and level.",
            "Organiser", "Puerto Alba Town Council")))
        assertEquals("Puerto Alba Winter Market", info.findViewById<TextView>(R.id.location).text.toString())
        assertEquals("Parque de los Olmos", place.text.toString())

        place.performClick()
        waitUntil(what = "the place") { top(main, ExplorationFragment::class.java) is PlaceInfoFragment }
        assertEquals("parque-olmos", (top(main, ExplorationFragment::class.java) as PlaceInfoFragment).place?.id)
    }
}

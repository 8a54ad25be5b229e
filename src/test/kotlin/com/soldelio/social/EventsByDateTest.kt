package com.soldelio.social

import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.social.SocialScreens.locate
import com.soldelio.social.SocialScreens.openCategory
import com.soldelio.social.SocialScreens.rows
import com.soldelio.social.SocialScreens.shownList
import com.soldelio.social.SocialScreens.top
import com.soldelio.social.SocialScreens.waitUntil
import com.soldelio.stubserver.ApiServer
import com.soldelio.ui.EventInfoFragment
import com.soldelio.ui.ExplorationFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventsByDateTest {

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
    fun theEventsCategoryListsTheComingEventsSoonestFirstAndOpensOne() {
        val main = Starter.launch()
        locate(39.4700, -0.3772)
        openCategory(main, main.getString(R.string.events))
        val list = shownList(main, R.id.events_recycler_view, "events")
        waitUntil(what = "the events' places") { rows(list).all { it.findViewById<TextView>(R.id.text3).text.isNotEmpty() } }

        val shown = rows(list).map { it.findViewById<TextView>(R.id.text1).text.toString() to it.findViewById<TextView>(R.id.text3).text.toString() }
        assertEquals(listOf(
            "Boats of the Old Harbour" to "Museo del Mar",
            "Puerto Alba Winter Market" to "Parque de los Olmos",
            "Christmas Concert at the Town Hall" to "Ayuntamiento de Puerto Alba",
            "New Year Accessible Walk" to "Parque de los Olmos",
            "Tactile Map Workshop" to "Museo del Mar"), shown)

        rows(list)[1].performClick()
        waitUntil(what = "event info") { top(main, ExplorationFragment::class.java) is EventInfoFragment }
        assertEquals("ev-winter-market", (top(main, ExplorationFragment::class.java) as EventInfoFragment).eventId)
    }
}

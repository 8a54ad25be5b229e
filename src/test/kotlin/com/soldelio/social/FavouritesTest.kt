package com.soldelio.social

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.social.SocialScreens.openTab
import com.soldelio.social.SocialScreens.rows
import com.soldelio.social.SocialScreens.top
import com.soldelio.social.SocialScreens.waitUntil
import com.soldelio.stubserver.ApiServer
import com.soldelio.ui.FavouritesFragment
import com.soldelio.ui.PlaceInfoFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FavouritesTest {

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
    fun theFavouritesTabListsTheUsersPlacesAndARowOpensThePlace() {
        val main = Starter.launch()
        openTab(main, R.id.bottom_fav)
        val list = main.findViewById<RecyclerView>(R.id.favourites_list)
        waitUntil(what = "favourites") { list.adapter?.itemCount == 3 }

        val titles = rows(list).map { it.findViewById<TextView>(R.id.text1).text.toString() }
        assertEquals(setOf("Café Aurora", "Museo del Mar", "Home"), titles.toSet())

        rows(list).first { it.findViewById<TextView>(R.id.text1).text == "Museo del Mar" }.performClick()
        waitUntil(what = "place info") { top(main, FavouritesFragment::class.java) is PlaceInfoFragment }
        assertEquals("museo-mar", (top(main, FavouritesFragment::class.java) as PlaceInfoFragment).place?.id)
    }
}

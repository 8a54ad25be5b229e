/*
 * Opens the Favourites tab and waits for three rows. The titles are compared as a set, so row
 * order does not matter. Tapping one row must open PlaceInfoFragment with that place's id.
 */
package com.soldelio.social

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.AppTest
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.TestKit.top
import com.soldelio.TestKit.waitFor
import com.soldelio.social.SocialScreens.openTab
import com.soldelio.social.SocialScreens.rows
import com.soldelio.ui.PlaceInfoFragment
import org.junit.Assert.assertEquals
import org.junit.Test

class FavouritesTest : AppTest() {

    @Test
    fun theFavouritesTabListsTheUsersPlacesAndARowOpensThePlace() {
        val main = Starter.launch()
        openTab(main, R.id.bottom_fav)
        val list = main.findViewById<RecyclerView>(R.id.favourites_list)
        // Waiting for an item count of 3 ensures all seeded favourites have loaded before the
        // titles are read.
        waitFor("favourites") { list.adapter?.itemCount == 3 }

        val titles = rows(list).map { it.findViewById<TextView>(R.id.text1).text.toString() }
        assertEquals(setOf("Café Aurora", "Museo del Mar", "Home"), titles.toSet())

        rows(list).first { it.findViewById<TextView>(R.id.text1).text == "Museo del Mar" }.performClick()
        waitFor("place info") { top(main) is PlaceInfoFragment }
        assertEquals("museo-mar", (top(main) as PlaceInfoFragment).place?.id)
    }
}

/*
 * Checks that the transport category lists the nearby stops nearest first once every source has
 * answered, and that coming back from a stop's page shows the list again without its loading
 * spinner.
 */
package com.soldelio.nearby

import android.view.View
import android.widget.TextView
import com.soldelio.AppTest
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.TestKit.gpsAt
import com.soldelio.TestKit.idle
import com.soldelio.TestKit.openCategory
import com.soldelio.TestKit.top
import com.soldelio.TestKit.waitFor
import com.soldelio.ui.PlaceInfoFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

/**
 * A fixed screen size and density keep layouts, and how many rows get bound, the same on every
 * run.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
class BrowseCategoryTest : AppTest() {

    @Test
    fun theTransportCategoryListsTheNearbyStopsNearestFirst() {
        // The GPS runs before launch so the app has fixes from its first second.
        gpsAt(39.4700, -0.3772)
        val main = Starter.launch()
        val list = openCategory(main, main.getString(R.string.lz_transport))
        // Only bound rows are read, and rows without a text1 view are skipped.
        val titles = { (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.text1)?.text?.toString() } }
        // The stops arrive from more than one source; the list is read once the last has come in.
        val expected = listOf("Parada Plaza Mayor", "Estación de autobuses", "Parada Calle del Olmo")
        // A timeout here is swallowed, so the assertion below reports the list actually shown.
        runCatching { waitFor("all the stops", 5) { titles().takeIf { it == expected } } }
        assertEquals(expected, titles())
        // Back from a stop, the list is shown again without its loading spinner.
        list.getChildAt(0).performClick()
        waitFor("the stop's information") { top(main) is PlaceInfoFragment }
        main.onBackPressed()
        // Half a second of app time lets the back-stack change and the list's redisplay finish.
        idle(500)
        assertEquals(View.GONE, top(main)!!.requireView().findViewById<View>(R.id.places_progress_bar).visibility)
    }
}

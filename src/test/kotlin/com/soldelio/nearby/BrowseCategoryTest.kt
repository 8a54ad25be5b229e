package com.soldelio.nearby

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.ui.PlacesFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
class BrowseCategoryTest {

    @Before
    fun start() = Nearby.start()

    @After
    fun stop() = Nearby.stop()

    @Test
    fun theTransportCategoryListsTheNearbyStopsNearestFirst() {
        Nearby.gpsAt(39.4700, -0.3772)
        val main = Starter.launch()
        Nearby.categoryRow(main, main.getString(R.string.lz_transport)).performClick()

        val list = Nearby.waitFor("the transport places") {
            (Nearby.top(main) as? PlacesFragment)?.view?.findViewById<RecyclerView>(R.id.places_recycler_view)
                ?.takeIf { it.visibility == View.VISIBLE && it.childCount > 0 }
        }
        val titles = { (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.text1)?.text?.toString() } }
        // The stops arrive from more than one source; the list is read once the last has come in.
        val expected = listOf("Parada Plaza Mayor", "Estación de autobuses", "Parada Calle del Olmo")
        runCatching { Nearby.waitFor("all the stops", 5000) { titles().takeIf { it == expected } } }
        assertEquals(expected, titles())
    }
}

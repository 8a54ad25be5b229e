package com.soldelio.nearby

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.ui.PlaceInfoFragment
import com.soldelio.ui.PlacesFragment
import com.soldelio.ui.TrackingSwitch
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
class TrackPlaceTest {

    @Before
    fun start() = Nearby.start()

    @After
    fun stop() = Nearby.stop()

    @Test
    fun followingABusStopTellsTheDistanceUntilArrival() {
        Nearby.gpsAt(39.4700, -0.3785)
        val main = Starter.launch()
        Nearby.categoryRow(main, main.getString(R.string.lz_transport)).performClick()
        val list = Nearby.waitFor("the transport places") {
            (Nearby.top(main) as? PlacesFragment)?.view?.findViewById<RecyclerView>(R.id.places_recycler_view)
                ?.takeIf { it.visibility == View.VISIBLE && it.childCount > 0 }
        }
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.text1)?.text?.toString() == "Parada Plaza Mayor" }.performClick()
        val info = Nearby.waitFor("the stop's information") { Nearby.top(main) as? PlaceInfoFragment }
        val switch = Nearby.waitFor("the follow switch") { info.view?.let { Nearby.all(it) }?.filterIsInstance<TrackingSwitch>()?.firstOrNull { it.isShown } }
        val before = Nearby.spoken().size
        switch.performClick()
        Nearby.waitFor("following started") { Nearby.spoken().drop(before).contains("Following.") }

        // Walk east along Calle Mayor to the stop and wait there.
        repeat(31) { i ->
            Nearby.moveTo(39.4700 + i * 0.0000017, -0.3785 + i * 0.000045, speed = 1.4f, bearing = 90f)
            Nearby.idle(1000)
            Thread.sleep(50)
        }
        Nearby.waitFor("the arrival") { Nearby.spoken().contains("You have reached Parada Plaza Mayor.") }

        val said = Nearby.spoken().drop(before)
        val distances = said.mapNotNull { Regex("(\\d+) meters to the east").matchEntire(it)?.groupValues?.get(1)?.toInt() }
        assertTrue("distances told: $said", distances.size >= 2 && distances.first() == distances.max() && distances.min() <= 25)
        assertTrue(said.contains("Stopped following."))
        assertFalse(switch.isChecked)
    }
}

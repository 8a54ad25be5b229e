package com.soldelio.nearby

import android.widget.TextView
import com.soldelio.AppTest
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.TestKit.gpsAt
import com.soldelio.TestKit.idle
import com.soldelio.TestKit.moveTo
import com.soldelio.TestKit.openCategory
import com.soldelio.TestKit.spoken
import com.soldelio.TestKit.top
import com.soldelio.TestKit.views
import com.soldelio.TestKit.waitFor
import com.soldelio.ui.PlaceInfoFragment
import com.soldelio.ui.TrackingSwitch
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
class TrackPlaceTest : AppTest() {

    @Test
    fun followingABusStopTellsTheDistanceUntilArrival() {
        gpsAt(39.4700, -0.3785)
        val main = Starter.launch()
        val list = openCategory(main, main.getString(R.string.lz_transport))
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.text1)?.text?.toString() == "Parada Plaza Mayor" }.performClick()
        val info = waitFor("the stop's information") { top(main) as? PlaceInfoFragment }
        val switch = waitFor("the follow switch") { info.view?.let { views(it) }?.filterIsInstance<TrackingSwitch>()?.firstOrNull { it.isShown } }
        val before = spoken().size
        switch.performClick()
        waitFor("following started") { spoken().drop(before).contains("Following.") }

        // Walk east along Calle Mayor to the stop and wait there.
        repeat(31) { i ->
            moveTo(39.4700 + i * 0.0000017, -0.3785 + i * 0.000045, speed = 1.4f, bearing = 90f)
            idle(1000)
            Thread.sleep(50)
        }
        waitFor("the arrival") { spoken().contains("You have reached Parada Plaza Mayor.") }

        val said = spoken().drop(before)
        val distances = said.mapNotNull { Regex("(\\d+) meters to the east").matchEntire(it)?.groupValues?.get(1)?.toInt() }
        assertTrue("distances told: $said", distances.size >= 2 && distances.first() == distances.max() && distances.min() <= 25)
        assertTrue(said.contains("Stopped following."))
        assertFalse(switch.isChecked)
    }
}

/*
 * Exercises following a transport stop end to end. The app is launched at a simulated GPS
 * position, the transport category is opened, a stop is picked from the list, and the follow
 * switch on its information screen is tapped. The spoken announcements are then checked. The
 * follow helper runs that path from the list to the switch and returns the switch for later taps.
 * One test changes the followed stop through a confirmation dialog, walks to the new stop, and
 * checks its distances, the arrival, and that the other stop stays silent. The other test sets
 * distance marks that include a non-number and checks only the arrival.
 */
package com.soldelio.nearby

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.AppTest
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.TestKit.dialogShowing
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
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

// The distance marks are read once a process: the test of marks that are not numbers runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
class TrackPlaceTest : AppTest() {

    /** From the transport category's list, the stop's information; its follow switch, tapped. */
    private fun follow(main: Activity, stop: String): TrackingSwitch {
        // Only rows already attached as children are searched, so the stop must be laid out, and
        // first() throws if no row carries that text.
        val list = top(main)!!.requireView().findViewById<RecyclerView>(R.id.places_recycler_view)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.text1)?.text?.toString() == stop }.performClick()
        val info = waitFor("the stop's information") { top(main) as? PlaceInfoFragment }
        // Clicks the first shown TrackingSwitch and returns it, so callers can read isChecked or
        // tap it again.
        return waitFor("the follow switch") { info.view?.let { views(it) }?.filterIsInstance<TrackingSwitch>()?.firstOrNull { it.isShown } }.apply { performClick() }
    }

    @Test
    fun followingABusStopTellsTheDistanceUntilArrival() {
        gpsAt(39.4700, -0.3785)
        val main = Starter.launch()
        openCategory(main, main.getString(R.string.lz_transport))
        follow(main, "Estación de autobuses")
        // Matches whole phrases such as "120 meters to the south", including suffixed words like
        // "southwest".
        val south = Regex("\\d+ meters to the south\\w*")
        waitFor("the station's distance") { spoken().any { it.matches(south) } }
        main.onBackPressed()
        idle(500)
        // Following another stop instead of the bus station, which lies to the south.
        val switch = follow(main, "Parada Plaza Mayor")
        // The dialog is found by this message text.
        val change = main.getString(R.string.change_tracking_place_message)
        // Cancelling the change leaves this stop's switch off.
        (dialogShowing(change) as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle(500)
        // Cancelling must leave the newly tapped stop unfollowed.
        assertFalse(switch.isChecked)
        switch.performClick()
        (dialogShowing(change) as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Utterances before this index are left out of the later checks.
        val before = spoken().size

        // Walk east along Calle Mayor to the stop and wait there.
        repeat(31) { i ->
            moveTo(39.4700 + i * 0.0000017, -0.3785 + i * 0.000045, speed = 1.4f, bearing = 90f)
            // Thirty steps of 0.000045° of longitude move about 0.00135° east, roughly 116 m at
            // this latitude. Each step lets one second of app time pass.
            idle(1000)
            Thread.sleep(50)
        }
        waitFor("the arrival") { spoken().contains("You have reached Parada Plaza Mayor.") }

        val said = spoken().drop(before)
        val distances = said.mapNotNull { Regex("(\\d+) meters to the east").matchEntire(it)?.groupValues?.get(1)?.toInt() }
        // At least two distances must be told, starting at the largest and ending at 25 m or less;
        // for example, 110, 75, 50, 25 passes.
        assertTrue("distances told: $said", distances.size >= 2 && distances.first() == distances.max() && distances.min() <= 25)
        assertTrue(said.contains("Stopped following."))
        assertFalse("told: $said", said.any { it.matches(south) })
        // Reaching the stop ends following, so the switch reads off again.
        assertFalse(switch.isChecked)
        // Following the station again from there, then stopping: its distances stop too.
        main.onBackPressed()
        idle(500)
        val station = follow(main, "Estación de autobuses")
        waitFor("the station's distance again") { spoken().drop(before).any { it.matches(south) } }
        station.performClick()
        // Two "Stopped following." phrases are expected: one at the arrival and one from switching
        // the station off.
        waitFor("following stopped") { spoken().drop(before).count { it == "Stopped following." } == 2 }
        val stopped = spoken().size
        // Sixty-five seconds of app time pass, and none of them may bring a southward distance.
        repeat(65) { idle(1000); Thread.sleep(20) }
        assertFalse("told: ${spoken().drop(stopped)}", spoken().drop(stopped).any { it.matches(south) })
    }

    /**
     * The name sorts before followingABus… under NAME_ASCENDING, so this property is set when the
     * marks are first read.
     */
    @Test
    fun aStopIsFollowedToArrivalAlsoWithDistanceMarksThatAreNotNumbers() {
        System.setProperty("soldelio.config.tracking_distances_metric", "[10, 25, fifty]")
        try {
            // Thirteen steps of 0.00005° east from here end at -0.37715, the same longitude the
            // other test's 30 steps of 0.000045° from -0.3785 reach.
            gpsAt(39.4700, -0.3778)
            val main = Starter.launch()
            openCategory(main, main.getString(R.string.lz_transport))
            follow(main, "Parada Plaza Mayor")
            waitFor("the stop's distance") { spoken().any { it.endsWith(" meters to the east") } }
            repeat(14) { i ->
                moveTo(39.4700 + i * 0.000004, -0.3778 + i * 0.00005, speed = 1.4f, bearing = 90f)
                idle(1000)
                Thread.sleep(50)
            }
            waitFor("the arrival") { spoken().contains("You have reached Parada Plaza Mayor.") }
        } finally {
            // Cleared in finally, so a failing run does not carry the marks into later tests in
            // the same process.
            System.clearProperty("soldelio.config.tracking_distances_metric")
        }
    }
}

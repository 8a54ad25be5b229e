package com.soldelio.route

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.stubserver.ApiServer
import com.soldelio.ui.routing.InstructionsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * J34: on the routing screen, the toolbar's "Show instructions" opens the list of the route's
 * maneuvers as the API server computed them, in order, with their icons, ending with the arrival.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class InstructionListTest {

    @Before
    fun startBackends() = Route.startBackends()

    @After
    fun stopBackends() = ApiServer.stop()

    @Test
    fun showRouteListsTheStepsInOrderEndingWithTheArrival() {
        val routing = Route.walkTo(Starter.launch(), "Café Aurora", 39.4700, -0.3790)
        val toolbar = routing.findViewById<View>(R.id.my_toolbar)
        Route.waitFor("the show-route button") { Route.withText(toolbar, "Show instructions") }.performClick()

        val list = Route.waitFor("the instruction list") {
            (Route.top(routing) as? InstructionsFragment)?.view?.findViewById<RecyclerView>(R.id.list)
                ?.takeIf { it.childCount > 0 }
        }
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(
            listOf("Walk east along Calle Mayor for 99 meters", "Turn north and walk 17 meters to your destination", "Café Aurora"),
            rows.map { it.findViewById<TextView>(R.id.instruction).text.toString() })
        assertEquals(
            listOf(R.drawable.direction_turn_right, R.drawable.direction_turn_left, R.drawable.direction_arrive_straight),
            rows.map { shadowOf(it.findViewById<ImageView>(R.id.instruction_image).drawable).createdFromResId })
    }
}

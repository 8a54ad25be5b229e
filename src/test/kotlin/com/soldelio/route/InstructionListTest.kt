/*
 * Walks to a favourite's routing screen, opens the instruction list from the toolbar, and compares
 * each row's text and icon with the route's steps in order.
 */
package com.soldelio.route

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.AppTest
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.TestKit.top
import com.soldelio.TestKit.waitFor
import com.soldelio.ui.routing.InstructionsFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * On the routing screen, the toolbar's "Show instructions" opens the list of the route's
 * maneuvers as the API server computed them, in order, with their icons, ending with the arrival.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class InstructionListTest : AppTest() {

    @Test
    fun showRouteListsTheStepsInOrderEndingWithTheArrival() {
        val routing = Route.walkTo(Starter.launch(), "Café Aurora", 39.4700, -0.3790)
        val toolbar = routing.findViewById<View>(R.id.my_toolbar)
        waitFor("the show-route button") { toolbar.findViewById<View>(R.id.show_route)?.takeIf { it.isShown } }.performClick()

        // The list is accepted once it has laid out rows; the rows are then read from its
        // children, so only the steps laid out on screen are compared.
        val list = waitFor("the instruction list") {
            (top(routing) as? InstructionsFragment)?.view?.findViewById<RecyclerView>(R.id.list)
                ?.takeIf { it.childCount > 0 }
        }
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(
            listOf("Walk east along Calle Mayor for 99 meters", "Turn north and walk 17 meters to your destination", "Café Aurora"),
            rows.map { it.findViewById<TextView>(R.id.instruction).text.toString() })
        // Robolectric's drawable shadow keeps the resource id a drawable was loaded from, which
        // identifies each row's icon without comparing bitmaps.
        assertEquals(
            listOf(R.drawable.direction_turn_right, R.drawable.direction_turn_left, R.drawable.direction_arrive_straight),
            rows.map { shadowOf(it.findViewById<ImageView>(R.id.instruction_image).drawable).createdFromResId })
    }
}

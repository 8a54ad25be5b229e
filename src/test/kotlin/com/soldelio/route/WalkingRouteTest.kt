package com.soldelio.route

import android.graphics.Rect
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.soldelio.AppTest
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.TestKit.idle
import com.soldelio.TestKit.locate
import com.soldelio.TestKit.seed
import com.soldelio.TestKit.spoken
import com.soldelio.TestKit.storeMapStyle
import com.soldelio.TestKit.texts
import com.soldelio.TestKit.top
import com.soldelio.TestKit.views
import com.soldelio.TestKit.waitFor
import com.soldelio.place.PlaceTestKit
import com.soldelio.ui.PlaceInfoFragment
import com.soldelio.ui.TilerMapContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The walking route to a place comes from the API server (through the app's Retrofit client)
 * and the routing service; the screen previews it, then shows and speaks its first step, and once
 * the device is at the place it announces the arrival.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WalkingRouteTest : AppTest() {

    @Test
    fun theRouteToAFavouriteIsPreviewedSpokenAndFollowedToTheArrival() {
        val routing = Route.walkTo(Starter.launch(), "Café Aurora", 39.4700, -0.3790)
        val header = texts((routing as AppCompatActivity).supportActionBar!!.customView)
        assertEquals(listOf("Route to Café Aurora", "115 meters"), header)

        routing.findViewById<TextView>(R.id.start_routing).performClick()
        val instruction = routing.findViewById<TextView>(R.id.current_instruction_text)
        waitFor("the first step") {
            locate(39.4700, -0.3790)
            instruction.text.toString() == "Walk east along Calle Mayor for 99 meters"
        }
        waitFor("the first step spoken") { "Walk east along Calle Mayor for 99 meters" in spoken() }
        // The action bar shows the header whole, each text on one line beside the menu's item: the place, the
        // remaining time and distance, the arrival time.
        val bar = routing.supportActionBar!!.customView
        waitFor("the header") { texts(bar).size == 4 }
        assertTrue(texts(bar).toString(), views(bar).filterIsInstance<TextView>()
            .all { it.isShown && it.lineCount == 1 && Rect().let { r -> it.getGlobalVisibleRect(r) && r.height() == it.height } })

        waitFor("the arrival") {
            locate(39.47015, -0.37785)
            "You have arrived." in spoken()
        }
        // The last step shown is the arrival at the destination.
        waitFor("the arrival shown") { instruction.text.toString() == "Café Aurora" }
        // Exploration's place announcements ("…, 174 meters to the northeast") stay silent on the way.
        val onTheWay = spoken().dropWhile { it != "Walk east along Calle Mayor for 99 meters" }
        assertTrue(onTheWay.toString(), onTheWay.none { "meters to the" in it })
    }

    @Test
    fun theMapOfTheRouteToARoomUpstairsDrawsOnTheStreetTheStreetPartOnly() {
        storeMapStyle()
        val screen = PlaceTestKit.openPlace("museo-mar-barcos") { locate(39.4700, -0.3770) }
        val routing = Route.walkFrom(top(screen) as PlaceInfoFragment, 39.4700, -0.3770)
        // The first step is on the street; the others are inside, on the room's floor.
        assertEquals(listOf(0), Route.drawnSteps(routing, "route_next_steps"))
        // The museum's data changes meanwhile: the screen keeps its one map.
        seed("lzPlace/museo-mar/phone", "960000000")
        idle(500, 4)
        assertEquals(1, views(routing.window.decorView).count { it is TilerMapContainer })
    }

    /** Halfway along the first step the user turns off into another street; the route is computed anew from there. */
    @Test
    fun walkingOffTheRouteGivesANewRouteThatIsSpokenAndFollowedToThePlace() {
        val routing = Route.walkTo(Starter.launch(), "Café Aurora", 39.4700, -0.3750)
        routing.findViewById<TextView>(R.id.start_routing).performClick()
        fun walkTo(lat: Double, lng: Double, heard: String) = waitFor(heard) { locate(lat, lng); heard in spoken() }
        walkTo(39.4700, -0.3750, "Walk west along Calle Mayor for 245 meters")
        walkTo(39.4700, -0.3770, "Continue for 73 meters")
        // South along Avenida del Puerto, away from the route.
        walkTo(39.4695, -0.3770, "Walk north along Avenida del Puerto for 56 meters")
        walkTo(39.4685, -0.3770, "Walk north along Avenida del Puerto for 167 meters")
        walkTo(39.4700, -0.3770, "Turn west onto Calle Mayor and walk 73 meters")
        walkTo(39.4700, -0.37785, "Turn north and walk 17 meters to your destination")
        walkTo(39.47015, -0.37785, "You have arrived.")
    }
}

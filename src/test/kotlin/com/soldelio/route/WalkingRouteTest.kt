package com.soldelio.route

import android.graphics.Rect
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.TestKit
import com.soldelio.stubserver.ApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * J33: the walking route to a place comes from the API server (through the app's Retrofit client)
 * and the routing service; the screen previews it, then shows and speaks its first step, and once
 * the device is at the place it announces the arrival.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class WalkingRouteTest {

    @Before
    fun startBackends() = Route.startBackends()

    @After
    fun stopBackends() = ApiServer.stop()

    @Test
    fun theRouteToAFavouriteIsPreviewedSpokenAndFollowedToTheArrival() {
        val routing = Route.walkTo(Starter.launch(), "Café Aurora", 39.4700, -0.3790)
        val header = Route.texts((routing as AppCompatActivity).supportActionBar!!.customView)
        assertEquals(listOf("Route to Café Aurora", "115 meters"), header)

        routing.findViewById<TextView>(R.id.start_routing).performClick()
        val instruction = routing.findViewById<TextView>(R.id.current_instruction_text)
        Route.waitFor("the first step") {
            Route.locate(39.4700, -0.3790)
            instruction.text.toString() == "Walk east along Calle Mayor for 99 meters"
        }
        Route.waitFor("the first step spoken") { "Walk east along Calle Mayor for 99 meters" in Route.spoken() }
        // The action bar shows the header whole: the place, the remaining time and distance, the arrival time.
        val bar = routing.supportActionBar!!.customView
        TestKit.waitFor("the header") { TestKit.texts(bar).size == 4 }
        assertTrue(TestKit.texts(bar).toString(), TestKit.views(bar).filterIsInstance<TextView>()
            .all { it.isShown && Rect().let { r -> it.getGlobalVisibleRect(r) && r.height() == it.height } })

        Route.waitFor("the arrival") {
            Route.locate(39.47015, -0.37785)
            "You have arrived." in Route.spoken()
        }
        // The last step shown is the arrival at the destination.
        Route.waitFor("the arrival shown") { instruction.text.toString() == "Café Aurora" }
        // Exploration's place announcements ("…, 174 meters to the northeast") stay silent on the way.
        val onTheWay = Route.spoken().dropWhile { it != "Walk east along Calle Mayor for 99 meters" }
        assertTrue(onTheWay.toString(), onTheWay.none { "meters to the" in it })
    }

    /** Halfway along the first step the user turns off into another street; the route is computed anew from there. */
    @Test
    fun walkingOffTheRouteGivesANewRouteThatIsSpokenAndFollowedToThePlace() {
        val routing = Route.walkTo(Starter.launch(), "Café Aurora", 39.4700, -0.3750)
        routing.findViewById<TextView>(R.id.start_routing).performClick()
        fun walkTo(lat: Double, lng: Double, heard: String) = TestKit.waitFor(heard) { TestKit.locate(lat, lng); heard in TestKit.spoken() }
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

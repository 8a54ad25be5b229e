package com.soldelio.nearby

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.ui.PlaceInfoFragment
import com.soldelio.ui.PlacesFragment
import com.soldelio.ui.TrackingSwitch
import com.soldelio.ui.transportlines.VehicleDetailFragment
import com.soldelio.ui.transportlines.VehiclesFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
class TrackVehicleTest {

    @get:Rule
    val data = TemporaryFolder()

    /** The start data, with the API's stops carrying the properties (their bus lines) the database holds for them. */
    @Before
    fun start() {
        val json = ObjectMapper()
        val firebase = json.readTree(File("stubs/data/firebase.json"))
        val api = json.readTree(File("stubs/data/api.json"))
        for (place in api["places"]) {
            firebase["lzPlace"][place["id"].asText()]?.get("properties")?.let { (place as ObjectNode).set<ObjectNode>("properties", it) }
        }
        // The buses run on weekdays by day: the server's clock is set to a Monday morning.
        (api["settings"] as ObjectNode).put("clock", "2026-12-14T10:00:00+01:00")
        json.writeValue(data.newFile("api.json"), api)
        File("stubs/data/firebase.json").copyTo(File(data.root, "firebase.json"))
        Nearby.start(data.root.path)
    }

    @After
    fun stop() = Nearby.stop()

    @Test
    fun followingTheNextBusTellsHowFarItIs() {
        Nearby.gpsAt(39.4700, -0.3772)
        val main = Starter.launch()
        // Main rebuilds its tabs once it knows the country (Spain offers video assistance).
        Nearby.waitFor("the country's tabs") { main.findViewById<View>(R.id.bottom_videocalls)?.isShown?.takeIf { it } }
        Nearby.categoryRow(main, main.getString(R.string.lz_transport)).performClick()
        val stops = Nearby.waitFor("the stops") {
            (Nearby.top(main) as? PlacesFragment)?.view?.findViewById<RecyclerView>(R.id.places_recycler_view)
                ?.takeIf { it.visibility == View.VISIBLE && it.childCount > 0 }
        }
        Nearby.withText(stops, "Parada Plaza Mayor")!!.clickable().performClick()
        val stop = Nearby.waitFor("the stop's information") { Nearby.top(main) as? PlaceInfoFragment }
        Nearby.waitFor("the bus lines") { stop.view?.let { Nearby.withText(it, "Bus lines") } }.clickable().performClick()
        val vehicles = Nearby.waitFor("the buses coming") { Nearby.top(main) as? VehiclesFragment }
        val list = vehicles.requireView().findViewById<RecyclerView>(R.id.fv_rv_vehicles)
        // The list is refreshed while the user looks at it: a tap on a row being rebound is tapped again.
        val bus = Nearby.waitFor("the bus") {
            (Nearby.top(main) as? VehicleDetailFragment)
                ?: list.takeIf { it.isShown }?.let { Nearby.withText(it, "Bus 3") }?.clickable()?.performClick().let { null }
        }
        val distance = Nearby.waitFor("the bus's distance shown") {
            bus.view?.findViewById<TextView>(R.id.fvd_distance)?.text?.toString()?.takeIf { it.endsWith(" meters away") }
        }
        val before = Nearby.spoken().size
        Nearby.all(bus.requireView()).filterIsInstance<TrackingSwitch>().first().performClick()

        val said = Nearby.waitFor("the bus's distance told") { Nearby.spoken().drop(before).takeIf { it.size >= 2 } }
        assertEquals(listOf("Following.", "Line 3 is $distance."), said.take(2))
    }

    private fun View.clickable(): View = if (isClickable || parent !is View) this else (parent as View).clickable()
}

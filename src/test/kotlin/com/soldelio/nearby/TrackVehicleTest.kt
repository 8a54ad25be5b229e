package com.soldelio.nearby

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.soldelio.AppTest
import com.soldelio.R
import com.soldelio.TestKit.gpsAt
import com.soldelio.TestKit.idle
import com.soldelio.TestKit.launchSignedIn
import com.soldelio.TestKit.openCategory
import com.soldelio.TestKit.spoken
import com.soldelio.TestKit.top
import com.soldelio.TestKit.views
import com.soldelio.TestKit.waitFor
import com.soldelio.TestKit.withText
import com.soldelio.stubserver.ApiServer
import com.soldelio.ui.PlaceInfoFragment
import com.soldelio.ui.TrackingSwitch
import com.soldelio.ui.transportlines.VehicleDetailFragment
import com.soldelio.ui.transportlines.VehiclesFragment
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import java.io.File

/** The start data, with the API's stops carrying the properties (their bus lines) the database holds for them. */
private fun busData(): String {
    val json = ObjectMapper()
    val firebase = json.readTree(File("stubs/data/firebase.json"))
    val api = json.readTree(File("stubs/data/api.json"))
    for (place in api["places"]) {
        firebase["lzPlace"][place["id"].asText()]?.get("properties")?.let { (place as ObjectNode).set<ObjectNode>("properties", it) }
    }
    // The buses run on weekdays by day: the server's clock is set to a Monday morning, just after the 10:00 buses passed
    // the stop, so the next ones wait at the first stop, at the same distance, however long the test runs.
    (api["settings"] as ObjectNode).put("clock", "2026-12-14T10:01:00+01:00")
    // A second line, 9, runs on line 3's stops and times.
    val lines = api["transport"]["lines"] as ArrayNode
    lines.add(lines[0].deepCopy<ObjectNode>().put("id", "9").also { it.putObject("title").put("default", "Bus 9") })
    firebase["lzPlace"].flatMap { it["properties"] ?: listOf() }.filter { it["lines"]?.any { l -> l.asText() == "3" } == true }
        .forEach { (it["lines"] as ArrayNode).add("9") }
    val data = File("target/bus-data").apply { mkdirs() }
    json.writeValue(File(data, "api.json"), api)
    json.writeValue(File(data, "firebase.json"), firebase)
    return data.path
}

@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
class TrackVehicleTest : AppTest(busData()) {

    @Test
    fun followingTheNextBusTellsHowFarItIs() {
        gpsAt(39.4700, -0.3772)
        val main = launchSignedIn()
        val stops = openCategory(main, main.getString(R.string.lz_transport))
        withText(stops, "Parada Plaza Mayor")!!.clickable().performClick()
        val stop = waitFor("the stop's information") { top(main) as? PlaceInfoFragment }
        waitFor("the bus lines") { stop.view?.let { withText(it, "Bus lines") } }.clickable().performClick()
        // The list is refreshed while the user looks at it: a tap on a row being rebound is tapped again.
        val open = { title: String ->
            waitFor(title) {
                (top(main) as? VehicleDetailFragment) ?: (top(main) as? VehiclesFragment)?.view?.findViewById<RecyclerView>(R.id.fv_rv_vehicles)
                    ?.takeIf { it.isShown }?.let { withText(it, title) }?.clickable()?.performClick().let { null }
            }
        }
        val bus = open("Bus 3")
        val distance = waitFor("the bus's distance shown") {
            bus.view?.findViewById<TextView>(R.id.fvd_distance)?.text?.toString()?.takeIf { it.endsWith(" meters away") }
        }
        val before = spoken().size
        views(bus.requireView()).filterIsInstance<TrackingSwitch>().first().performClick()

        val said = waitFor("the bus's distance told") { spoken().drop(before).takeIf { it.size >= 2 } }
        assertEquals(listOf("Following.", "Line 3 is $distance."), said.take(2))
        // Following another bus instead: only the new line's distances are told.
        main.onBackPressed()
        idle(500)
        val other = open("Bus 9")
        val changed = spoken().size
        views(other.requireView()).filterIsInstance<TrackingSwitch>().first().performClick()
        waitFor("the other bus's distance told") { spoken().drop(changed).any { it.startsWith("Line 9 is ") } }
        // The network drops for a while; once it is back, the bus is told again.
        networkDown(25)
        val back = spoken().size
        waitFor("the other bus's distance told again", 30) { spoken().drop(back).any { it.startsWith("Line 9 is ") } }
        val following = spoken().size
        repeat(30) { idle(1000); Thread.sleep(50) }
        assertEquals(listOf<String>(), spoken().drop(following).filter { it.startsWith("Line 3") })
        // Once the user stops following, the bus is no longer told.
        views(other.requireView()).filterIsInstance<TrackingSwitch>().first().performClick()
        waitFor("following stopped") { spoken().contains("Stopped following.") }
        val stopped = spoken().size
        repeat(30) { idle(1000); Thread.sleep(50) }
        assertEquals(listOf<String>(), spoken().drop(stopped).filter { it.startsWith("Line ") })
    }

    /** The phone's network drops for [seconds] of the app's time: the API server's address refuses connections, then answers again. */
    private fun networkDown(seconds: Int) {
        val server = ApiServer.current()!!
        val http = ApiServer::class.java.getDeclaredField("http").apply { isAccessible = true }
        val down = http.get(server) as HttpServer
        val address = down.address
        down.stop(0)
        repeat(seconds) { idle(1000); Thread.sleep(50) }
        val serve = ApiServer::class.java.getDeclaredMethod("serve", HttpExchange::class.java).apply { isAccessible = true }
        http.set(server, HttpServer.create(address, 0).apply {
            executor = down.executor
            createContext("/") { serve.invoke(server, it) }
            start()
        })
    }

    private fun View.clickable(): View = if (isClickable || parent !is View) this else (parent as View).clickable()
}

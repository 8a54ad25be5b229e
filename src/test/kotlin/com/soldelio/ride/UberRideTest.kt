package com.soldelio.ride

import android.content.Intent
import android.graphics.Rect
import android.location.Location
import android.net.Uri
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.soldelio.AppTest
import com.soldelio.R
import com.soldelio.TestKit.idle
import com.soldelio.TestKit.locate
import com.soldelio.TestKit.toBackgroundAndBack
import com.soldelio.TestKit.top
import com.soldelio.TestKit.views
import com.soldelio.TestKit.waitFor
import com.soldelio.place.PlaceTestKit
import com.soldelio.ui.PlaceInfoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.roundToInt

@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class UberRideTest : AppTest() {

    private fun metres(lat1: Double, lng1: Double, lat2: Double, lng2: Double) =
        FloatArray(1).also { Location.distanceBetween(lat1, lng1, lat2, lng2, it) }[0].toDouble()

    @Test
    fun theUberButtonListsTheProductsWithPriceAndPickupTimeAndAChosenOneGoesToUber() {
        // Some 3 km from Café Aurora (39.47015, -0.37785), so fares and pickup times depend on the points.
        val (lat, lng) = 39.49 to -0.39
        val screen = PlaceTestKit.openPlace("cafe-aurora") {
            idle(1500) // the app takes a location update at most once a second
            locate(lat, lng)
            idle(500)
        }
        val info = top(screen) as PlaceInfoFragment
        info.requireView().findViewById<View>(R.id.directions_uber).performClick()
        // The user leaves the app at once, while the rides load, and comes back to them.
        toBackgroundAndBack(screen)

        val dialog = waitFor("the Uber dialog") { info.childFragmentManager.findFragmentByTag("UberRideSelectionDialog") as? DialogFragment }
        val list = waitFor("the rides") {
            dialog.dialog?.window?.decorView?.findViewById<ListView>(R.id.rides_list)?.takeIf { it.isShown && it.adapter?.count == 2 }
        }
        // The dialog's window shows the list whole: each ride's type, pickup time and price, laid out in full.
        waitFor("the rides laid out") { list.childCount == 2 }
        assertTrue(views(list).filterIsInstance<TextView>()
            .all { it.isShown && Rect().let { r -> it.getGlobalVisibleRect(r) && r.width() == it.width && r.height() == it.height } })
        val rows = (0 until 2).map { list.adapter.getView(it, null, list) }
        fun row(i: Int) = listOf(R.id.uber_type, R.id.uber_time, R.id.uber_price).map { rows[i].findViewById<TextView>(it).text.toString() }

        // Stand-in Uber (stubs/data/api.json): road = 1.3 x straight line at 30 km/h; fare = base + per km + per minute
        // (at least the minimum), shown from floor(fare) to ceil(1.25 fare); pickup time from the nearest car to the user.
        val road = metres(lat, lng, 39.47015, -0.37785) * 1.3
        val minutes = road / (30 / 3.6) / 60
        fun price(base: Double, km: Double, minute: Double, least: Double) =
            max(least, base + km * road / 1000 + minute * minutes).let { "${floor(it).toInt()}–${ceil(it * 1.25).toInt()} EUR" }
        fun pickup(vararg cars: Pair<Double, Double>) =
            "${max(60, (cars.minOf { metres(lat, lng, it.first, it.second) } * 1.3 / (30 / 3.6)).roundToInt()) / 60} min away"
        assertEquals(listOf("UberX", pickup(39.469 to -0.38, 39.475 to -0.37), price(2.5, 1.1, 0.2, 6.0)), row(0))
        assertEquals(listOf("UberXL", pickup(39.465 to -0.365), price(3.5, 1.6, 0.3, 9.0)), row(1))

        list.performItemClick(rows[1], 1, list.adapter.getItemId(1))
        val request = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, request.action)
        val uri: Uri = request.data!!
        assertEquals("uber", uri.scheme)
        assertEquals("pa-xl", uri.getQueryParameter("product_id"))
        assertEquals(listOf(lat, lng, 39.47015, -0.37785), listOf("pickup[latitude]", "pickup[longitude]", "dropoff[latitude]", "dropoff[longitude]")
            .map { uri.getQueryParameter(it)!!.toDouble() })
    }
}

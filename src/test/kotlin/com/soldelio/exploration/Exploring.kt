/*
 * Gives the exploration tests a user who moves through time one second at a time. Each step sends
 * one GPS fix, moves the app's clock on a second and gives background threads some real time.
 * stand repeats one fix and walk spreads fixes along a straight line. The app speaks into the
 * shared speech engine that the tests read afterwards.
 */
package com.soldelio.exploration

import android.location.Location
import com.soldelio.AppTest
import com.soldelio.LaunchApp.Starter
import com.soldelio.TestKit.idle
import com.soldelio.TestKit.locate
import com.soldelio.ui.MainActivity
import org.robolectric.annotation.experimental.LazyApplication

/**
 * A user out exploring: the app started signed in on a phone with a speech engine, a GPS giving a
 * fix a second while the user stands or walks, and what the app said.
 */
@LazyApplication(LazyApplication.LazyLoad.ON)
abstract class Exploring : AppTest() {

    /** Starts the app signed in and lands on the exploration tab, where exploration starts by itself. */
    fun start() = Starter.launch() as MainActivity

    /** One second at the given fix: the GPS gives it, the app's clock and threads move on a second. */
    fun at(lat: Double, lng: Double, accuracy: Float = 5f, bearing: Float = 0f, speed: Float = 0f) {
        // locate takes speed before bearing, the reverse of this method's own order.
        locate(lat, lng, accuracy, speed, bearing)
        idle(1000)
        // The extra real sleep gives background threads time to handle the second just passed.
        Thread.sleep(180)
    }

    /** Stands still at a point for some seconds; [each] runs every second. */
    fun stand(lat: Double, lng: Double, seconds: Int, accuracy: Float = 5f, each: (Int) -> Unit = {}) {
        // each gets the index of the second, from 0, after that second's fix.
        repeat(seconds) { at(lat, lng, accuracy); each(it) }
    }

    /** Walks in a straight line from one point to another in the given seconds. */
    fun walk(fromLat: Double, fromLng: Double, toLat: Double, toLng: Double, seconds: Int) {
        val result = FloatArray(2)
        Location.distanceBetween(fromLat, fromLng, toLat, toLng, result)
        // distanceBetween gives the bearing in degrees from -180 to 180; shifting by 360 modulo
        // 360 maps it to 0–360. For example, -90 becomes 270, due west.
        val bearing = (result[1] + 360) % 360
        // Fixes are sent at both ends, so the walk takes seconds + 1 steps. seconds must be
        // positive: the points and the speed are divided by it. Speed is metres per second, for
        // example 120 m over 40 s gives 3.
        for (i in 0..seconds) {
            at(fromLat + (toLat - fromLat) * i / seconds, fromLng + (toLng - fromLng) * i / seconds,
                bearing = bearing, speed = result[0] / seconds)
        }
    }
}

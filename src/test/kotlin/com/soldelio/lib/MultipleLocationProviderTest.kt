/*
 * Drives MultipleLocationProvider under Robolectric by simulating GPS fixes through the shadowed
 * LocationManager and collecting what reaches one listener. Each test builds a provider with
 * fine-location permission, starts it with high-accuracy parameters, pushes fixes, and idles the
 * main looper so the queued callbacks are delivered before it asserts. The cases are a
 * stop-and-start cycle, repeated fixes with a bearing and the threads they leave, and a route with
 * no legs.
 */
package com.soldelio.lib

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.soldelio.data.routing.Route
import com.soldelio.lib.parsing.LzObjectMapper
import io.nlopez.smartlocation.OnLocationUpdatedListener
import io.nlopez.smartlocation.location.config.LocationAccuracy
import io.nlopez.smartlocation.location.config.LocationParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The location provider exploration and routing share: what it hands on of the device's fixes. */
@RunWith(RobolectricTestRunner::class)
class MultipleLocationProviderTest {
    /**
     * A getter, so each read returns the test application in place at that moment.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val received = mutableListOf<Location>()
    private val listener = OnLocationUpdatedListener { received += it }
    /**
     * Zero distance and zero interval ask for every fix, so the size of received can be matched
     * one for one against the fixes simulated.
     */
    private val params = LocationParams.Builder().setAccuracy(LocationAccuracy.HIGH).setDistance(0f).setInterval(0).build()

    private fun provider() = MultipleLocationProvider(app).also { shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION) }

    /** A GPS fix at a street corner of Puerto Alba, handed out by the device's location service. */
    private fun fix(accuracy: Float = 5f, bearing: Float = 0f) {
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 39.47; longitude = -0.377; this.accuracy = accuracy; this.bearing = bearing; time = System.currentTimeMillis()
        })
        // Idling the main looper runs the callbacks the simulation posted, so received is filled
        // before the assertion reads it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun startedAgainAfterAStopEachFixIsHandedOnOnce() {
        val provider = provider()
        provider.start(listener, params, false)
        // If the first registration survived the stop, the single fix would arrive twice and the
        // size would be 2.
        provider.stop()
        provider.start(listener, params, false)
        fix()
        assertEquals(1, received.size)
    }

    @Test
    fun fixesWithABearingLeaveOneTimerToForgetItNotOneEach() {
        val provider = provider()
        provider.start(listener, params, false)
        // Counts live threads with the default java.util.Timer names, such as Timer-0 and Timer-1.
        val timers = { Thread.getAllStackTraces().keys.count { it.name.startsWith("Timer-") } }
        val before = timers()
        repeat(5) { fix(bearing = 90f) }
        assertEquals(5, received.size)
        // For example, 3 timer threads before and 4 after passes, while 8 after fails.
        assertTrue("${timers() - before} timer threads", timers() - before <= 1)
    }

    @Test
    fun onARouteWithNoStepToSnapToAFixKeepsItsAccuracy() {
        val provider = provider()
        provider.setCurrentRoute(LzObjectMapper.instance.readValue("""{"legs":[],"overview_polyline":{"points":""}}""", Route::class.java))
        provider.start(listener, params, false)
        fix(accuracy = 8f)
        // single() also fails if the fix arrived zero times or more than once, and the accuracy of
        // 8 must come through unchanged.
        assertEquals(8f, received.single().accuracy)
    }
}

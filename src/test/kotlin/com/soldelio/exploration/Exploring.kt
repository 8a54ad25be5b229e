package com.soldelio.exploration

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import com.google.firebase.auth.FirebaseAuth
import com.soldelio.LaunchApp.Starter
import com.soldelio.lib.SoldelioApp
import com.soldelio.stubserver.ApiServer
import com.soldelio.ui.BaseLzActivity
import com.soldelio.ui.MainActivity
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * A user out exploring: the app started signed in on a phone with a speech engine, a GPS giving a
 * fix a second while the user stands or walks, and what the app said.
 */
abstract class Exploring {

    @Before
    fun startBackends() = Starter.startBackends()

    @After
    fun stopBackends() {
        ApiServer.stop()
    }

    /** Starts the app signed in and lands on the exploration tab, where exploration starts by itself. */
    fun start(): MainActivity {
        // Starter creates the exploration service before the splash screen loads Remote Config; on a phone the
        // splash comes first, so the service reads the shipped defaults (e.g. beacon and prediction settings).
        BaseLzActivity.initRemoteConfig(RuntimeEnvironment.getApplication())
        FirebaseAuth.signIn("demo-user", "Demo User", "demo@example.org", true)
        return Starter.launch() as MainActivity
    }

    /** One second at the given fix: the GPS gives it, the app's clock and threads move on a second. */
    fun at(lat: Double, lng: Double, accuracy: Float = 5f, bearing: Float = 0f, speed: Float = 0f) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; this.accuracy = accuracy; this.bearing = bearing; this.speed = speed
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        Thread.sleep(200)
    }

    /** Stands still at a point for some seconds; [each] runs every second. */
    fun stand(lat: Double, lng: Double, seconds: Int, accuracy: Float = 5f, each: (Int) -> Unit = {}) {
        repeat(seconds) { at(lat, lng, accuracy); each(it) }
    }

    /** Walks in a straight line from one point to another in the given seconds. */
    fun walk(fromLat: Double, fromLng: Double, toLat: Double, toLng: Double, seconds: Int) {
        val result = FloatArray(2)
        Location.distanceBetween(fromLat, fromLng, toLat, toLng, result)
        val bearing = (result[1] + 360) % 360
        for (i in 0..seconds) {
            at(fromLat + (toLat - fromLat) * i / seconds, fromLng + (toLng - fromLng) * i / seconds,
                bearing = bearing, speed = result[0] / seconds)
        }
    }

    /** Everything the app has said so far. */
    fun spoken(): List<String> = (RuntimeEnvironment.getApplication() as SoldelioApp).appTTS?.textToSpeechInstance
        ?.let { shadowOf(it).spokenTextList } ?: emptyList()
}

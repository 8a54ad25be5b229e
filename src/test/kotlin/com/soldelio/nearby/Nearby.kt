package com.soldelio.nearby

import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.firebase.auth.FirebaseAuth
import com.soldelio.LaunchApp.Starter
import com.soldelio.stubserver.ApiServer
import com.soldelio.lib.SoldelioApp
import com.soldelio.ui.BackstackHostFragment
import com.soldelio.ui.BaseLzActivity
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Small shared steps of this package's tests: a GPS fix, waiting for the app, finding what it shows. */
object Nearby {
    /** Starts the backends as a fresh process and signs the demo user in. */
    fun start(data: String = "stubs/data") {
        Starter.startBackends(data)
        // Starter creates the exploration service before the splash screen loads Remote Config; on a phone the
        // splash comes first, so the service reads the shipped defaults (e.g. how many announced places it keeps).
        BaseLzActivity.initRemoteConfig(RuntimeEnvironment.getApplication())
        FirebaseAuth.signIn("demo-user", "Demo User", "demo@example.org", true)
    }

    fun stop() {
        gps = null
        ApiServer.stop()
    }

    @Volatile
    private var gps: Thread? = null

    @Volatile
    private var position = doubleArrayOf(0.0, 0.0, 0.0, 0.0)

    /**
     * A GPS that gives a fix at the position every second, as a phone's does, from now on
     * (fixes are handed to the app on the main looper); [moveTo] moves it.
     */
    fun gpsAt(lat: Double, lng: Double) {
        moveTo(lat, lng)
        if (gps != null) return
        val main = Handler(Looper.getMainLooper())
        var last = -1000L
        gps = Thread {
            while (gps === Thread.currentThread()) {
                main.post {
                    // At most one fix a second of the app's clock, as the app asks of the GPS.
                    if (SystemClock.elapsedRealtime() - last >= 1000) {
                        last = SystemClock.elapsedRealtime()
                        position.let { locate(it[0], it[1], speed = it[2].toFloat(), bearing = it[3].toFloat()) }
                    }
                }
                try { Thread.sleep(250) } catch (e: InterruptedException) { return@Thread }
            }
        }.apply { isDaemon = true }
        gps!!.start()
    }

    fun moveTo(lat: Double, lng: Double, speed: Float = 0f, bearing: Float = 0f) {
        position = doubleArrayOf(lat, lng, speed.toDouble(), bearing.toDouble())
    }

    fun locate(lat: Double, lng: Double, accuracy: Float = 5f, speed: Float = 0f, bearing: Float = 0f) {
        val app = RuntimeEnvironment.getApplication()
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; this.accuracy = accuracy; this.speed = speed; this.bearing = bearing
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        shadowOf(manager).simulateLocation(location)
    }

    /** Runs the main looper (and lets background threads answer) until [done] holds. */
    fun <T> waitFor(what: String, timeoutMs: Long = 15000, done: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            done()?.takeIf { it != false }?.let { return it }
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Everything the app has said so far. */
    fun spoken(): List<String> = (RuntimeEnvironment.getApplication() as SoldelioApp).appTTS?.textToSpeechInstance
        ?.let { shadowOf(it).spokenTextList } ?: emptyList()

    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The fragment on top of the visible tab's back stack. */
    fun top(activity: Activity): Fragment? = (activity as FragmentActivity).supportFragmentManager.fragments
        .filterIsInstance<BackstackHostFragment>().firstOrNull { it.isVisible && it.userVisibleHint }?.topmostFragment

    fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()

    fun texts(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        val own = if (view is TextView && view.text.isNotEmpty()) listOf(view.text.toString()) else emptyList()
        return own + if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else emptyList()
    }

    /** The visible view whose own text is [text]. */
    fun withText(root: View, text: String): View? {
        if (root.visibility != View.VISIBLE) return null
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) withText(root.getChildAt(i), text)?.let { return it }
        return null
    }
}

/** The row of the exploration tab's category list titled [title], scrolled into view once the country's own categories are in. */
fun Nearby.categoryRow(main: Activity, title: String): View {
    val categories = { (top(main) as com.soldelio.ui.ExplorationFragment).requireView()
        .findViewById<androidx.recyclerview.widget.RecyclerView>(com.soldelio.R.id.exploration_categories_recycler_view) }
    val adapter = { categories().adapter as com.soldelio.data.adapter.ExplorationCategoriesAdapter }
    waitFor("the country's categories") { adapter().getCurrentCategories().any { it is com.soldelio.data.place.DynamicCategory } }
    return waitFor("the category $title") {
        val index = adapter().getCurrentCategories().indexOfFirst {
            (it as? com.soldelio.data.place.StaticCategory)?.let { c -> main.getString(c.nameResId) } == title ||
                (it as? com.soldelio.data.place.DynamicCategory)?.title?.toString() == title
        }
        categories().scrollToPosition(index)
        idle(100)
        categories().findViewHolderForAdapterPosition(index)?.itemView
            ?.takeIf { it.findViewById<TextView>(android.R.id.text1).text.toString() == title }
    }
}

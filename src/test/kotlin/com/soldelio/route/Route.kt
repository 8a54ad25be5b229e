package com.soldelio.route

import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.firebase.auth.FirebaseAuth
import com.soldelio.LaunchApp
import com.soldelio.R
import com.soldelio.lib.SoldelioApp
import com.soldelio.lib.routing.RoutingService
import com.soldelio.ui.BackstackHostFragment
import com.soldelio.ui.FavouritesFragment
import com.soldelio.ui.PlaceInfoFragment
import com.soldelio.ui.routing.RoutingHolderActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Small shared steps of this package's tests: the device's GPS fix, waiting for the app, finding what it shows. */
object Route {
    /** Starts the stand-in backends as a fresh process; the demo user is signed in. */
    fun startBackends() {
        LaunchApp.Starter.startBackends()
        FirebaseAuth.signIn("demo-user", "Demo User", "demo@example.org", true)
    }

    fun locate(lat: Double, lng: Double, accuracy: Float = 5f) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; this.accuracy = accuracy
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }

    /**
     * Runs the main looper in steps of 100 ms of the app's time, letting background threads answer,
     * until [done] gives a value; fails once [seconds] of the app's time have passed without one.
     */
    fun <T> waitFor(what: String, seconds: Int = 10, done: () -> T?): T {
        repeat(seconds * 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            done()?.takeIf { it != false }?.let { return it }
            Thread.sleep(30)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** The fragment on top of the visible tab's back stack. */
    fun top(activity: Activity): Fragment? = (activity as FragmentActivity).supportFragmentManager.fragments
        .filterIsInstance<BackstackHostFragment>().firstOrNull { it.isVisible && it.userVisibleHint }?.topmostFragment

    /** The visible view whose own text is [text]. */
    fun withText(root: View, text: String): View? {
        if (root.visibility != View.VISIBLE) return null
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) withText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    fun texts(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        val own = if (view is TextView && view.text.isNotEmpty()) listOf(view.text.toString()) else emptyList()
        return own + if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else emptyList()
    }

    /**
     * From the favourites tab, the place's row; the place's information screen. The tab is tapped
     * again if the app rebuilds its tabs meanwhile (as it does once it knows the country).
     */
    fun openFavourite(main: Activity, title: String): PlaceInfoFragment = waitFor("the information of $title") {
        when (val top = top(main)) {
            is PlaceInfoFragment -> return@waitFor top.takeIf { it.view != null && it.place != null }
            is FavouritesFragment -> withText(top.view ?: return@waitFor null, title)
                ?.let { row -> generateSequence(row) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick() }
            else -> {
                // Rebuilt tabs show exploration while the bar may still mark favourites: tapped again,
                // favourites would only be reselected.
                main.findViewById<View>(R.id.bottom_explore).performClick()
                main.findViewById<View>(R.id.bottom_fav).performClick()
            }
        }
        null
    }

    /** What the app's speech engine has said so far. */
    fun spoken(): List<String> = (RuntimeEnvironment.getApplication() as SoldelioApp).appTTS?.textToSpeechInstance
        ?.let { shadowOf(it).spokenTextList }.orEmpty()

    /**
     * From a favourite's information screen, the walk button; the routing screen once it shows the
     * route the server computed from the device's place, with its start button enabled. The routing
     * service is created when the screen starts it, as Android does, after the speech engine is up.
     */
    fun walkTo(main: Activity, favourite: String, lat: Double, lng: Double): Activity {
        locate(lat, lng)
        openFavourite(main, favourite).requireView().findViewById<View>(R.id.directions_walk).performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(RoutingHolderActivity::class.java.name, intent.component?.className)
        waitFor("the speech engine") { (RuntimeEnvironment.getApplication() as SoldelioApp).appTTS?.textToSpeechInstance }
        LaunchApp.Starter.bindServices(RoutingService::class.java)
        val routing = Robolectric.buildActivity(RoutingHolderActivity::class.java, intent).setup().get()
        waitFor("the route preview") {
            locate(lat, lng)
            routing.findViewById<Button>(R.id.start_routing)?.takeIf { it.isEnabled && it.isShown }
        }
        return routing
    }
}

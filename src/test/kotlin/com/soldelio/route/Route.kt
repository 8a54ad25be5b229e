package com.soldelio.route

import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.soldelio.LaunchApp
import com.soldelio.R
import com.soldelio.lib.LzFirebaseApiBuilder
import com.soldelio.lib.SoldelioApp
import com.soldelio.lib.uber.UberApiBuilder
import com.soldelio.ui.BackstackHostFragment
import com.soldelio.ui.FavouritesFragment
import com.soldelio.ui.PlaceInfoFragment
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Small shared steps of this package's tests: the device's GPS fix, waiting for the app, finding what it shows. */
object Route {
    /**
     * Starts the stand-in backends. Robolectric creates the app, which builds its API clients from the
     * settings soldelio.api.url and soldelio.uber.url, before the test starts the server: the clients
     * are built again by the app's own builders, as a start with the server already running builds them.
     */
    fun startBackends() {
        FirebaseAuth.reset()
        FirebaseDatabase.reset()
        LaunchApp.Starter.startBackends()
        val app = RuntimeEnvironment.getApplication() as SoldelioApp
        app.api = LzFirebaseApiBuilder(app).build()
        app.uberApi = UberApiBuilder().build()
        FirebaseAuth.signIn("demo-user", "Demo User", "demo@example.org", true)
    }

    fun locate(lat: Double, lng: Double, accuracy: Float = 5f) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; this.accuracy = accuracy
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }

    /** Runs the main looper, letting background threads answer, until [done] gives a value. */
    fun <T> waitFor(what: String, timeoutMs: Long = 20000, done: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            done()?.takeIf { it != false }?.let { return it }
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The fragment on top of the visible tab's back stack. */
    fun top(activity: Activity): Fragment? = (activity as FragmentActivity).supportFragmentManager.fragments
        .filterIsInstance<BackstackHostFragment>().firstOrNull { it.isVisible && it.userVisibleHint }?.topmostFragment

    inline fun <reified T : Fragment> fragment(activity: Activity): T? =
        all((activity as FragmentActivity).supportFragmentManager).filterIsInstance<T>().firstOrNull { it.isAdded }

    fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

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

    /** From the favourites tab, the place's row; the place's information screen. */
    fun openFavourite(main: Activity, title: String): PlaceInfoFragment {
        waitFor("$title in the favourites") {
            if (top(main) !is FavouritesFragment) main.findViewById<View>(R.id.bottom_fav).performClick()
            withText(top(main)?.view ?: return@waitFor null, title)
        }.let { row ->
            generateSequence(row) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        }
        return waitFor("the information of $title") { (top(main) as? PlaceInfoFragment)?.takeIf { it.view != null && it.place != null } }
    }
}

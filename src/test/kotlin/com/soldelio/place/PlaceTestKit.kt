package com.soldelio.place

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.ui.PlaceInfoFragment
import com.soldelio.ui.BackstackHostFragment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Steps the place tests share: the app started signed in as the demo user standing in Puerto Alba,
 * links opened as Android opens them, waiting on the app, finding what it shows.
 * The test classes load the application lazily, so the app is made after the backends start and
 * reads their settings (the API's address) as a freshly started app does.
 */
object PlaceTestKit {

    fun launchSignedIn(): Activity {
        FirebaseAuth.signIn("demo-user", "Demo User", "demo@example.org", true)
        val activity = Starter.launch()
        locate(39.4700, -0.3772)
        // Main rebuilds its tabs once it knows the country (Spain offers video assistance).
        waitFor("the country's tabs") { activity.findViewById<View>(R.id.bottom_videocalls)?.isShown }
        return activity
    }

    fun locate(lat: Double, lng: Double) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 5f
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        idle(500)
    }

    /** Opens [link] as a tap on it would (with the app already started), following the activities the app opens; the last one. */
    fun openLink(link: String): Activity {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        var activity: Activity? = null
        while (intent != null) {
            val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo ?: break
            if (info.packageName != app.packageName) break
            intent = Intent(intent).setComponent(ComponentName(info.packageName, info.name))
            activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity::class.java), intent).setup().get()
            intent = null
            repeat(20) {
                if (intent == null) {
                    idle(250); Thread.sleep(20)
                    intent = shadowOf(app).nextStartedActivity
                }
            }
        }
        return activity!!
    }

    /** Puts [value] at [path] in the database stand-in, as the backend's data would hold it. */
    fun seed(path: String, value: Any?) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value)
        idle(100)
    }

    /** What the database stand-in holds at [path]. */
    fun stored(path: String): Any? {
        var value: Any? = null
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        })
        idle(100)
        return value
    }

    /** An app of the phone that answers [action] for links of [scheme] (a dialer, a browser). */
    fun installAppFor(action: String, scheme: String) {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val component = ComponentName("com.example.$scheme", "Handler")
        pm.addActivityIfNotPresent(component)
        pm.addIntentFilterForActivity(component, IntentFilter(action).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme(scheme) })
    }

    /** Opens the information of the place [id] through a link to it; the screen once its sections are in. */
    fun openPlace(id: String): Activity {
        val screen = openLink("https://soldelio.app.link/p?placeId=$id")
        waitFor("the place's sections") {
            (top(screen) as? PlaceInfoFragment)?.view?.takeIf {
                it.findViewById<TextView>(R.id.txt_place_name).text.isNotEmpty() && it.findViewById<View>(R.id.progress_bar_items).visibility == View.GONE
            }
        }
        return screen
    }

    fun idle(ms: Long = 250) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs the main looper and lets the app's background calls answer until [get] gives something (at most ~8 s). */
    fun <T : Any> waitFor(what: String, get: () -> T?): T {
        val end = System.currentTimeMillis() + 8000
        while (System.currentTimeMillis() < end) {
            get()?.takeIf { it != false }?.let { return it }
            idle(100)
            Thread.sleep(20)
        }
        return get()?.takeIf { it != false } ?: throw AssertionError("timed out waiting for $what")
    }

    /** The fragment on top of the shown back stack of [activity]. */
    fun top(activity: Activity): Fragment? = (activity as FragmentActivity).supportFragmentManager.fragments
        .filterIsInstance<BackstackHostFragment>().firstOrNull { it.isVisible && it.userVisibleHint }?.topmostFragment

    fun views(root: View): List<View> =
        if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else listOf(root)

    /** The shown text view whose text is [text]. */
    fun withText(root: View, text: String): TextView? =
        views(root).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == text }

    fun texts(root: View): List<String> =
        views(root).filterIsInstance<TextView>().filter { it.isShown && it.text.isNotEmpty() }.map { it.text.toString() }
}

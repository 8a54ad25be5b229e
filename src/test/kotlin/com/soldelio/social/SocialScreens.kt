package com.soldelio.social

import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.soldelio.R
import com.soldelio.ui.BackstackHostFragment
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Small drivers for the social screens: waiting for background work and finding the shown fragment. */
object SocialScreens {

    /** Runs the main looper (and lets background threads work) until [done] holds or [timeoutMs] passes. */
    fun waitUntil(timeoutMs: Long = 8000, what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(30)
        }
        assertTrue("timed out waiting for $what", done())
    }

    /** The fragment on top of the tab whose first screen is [start]. */
    fun top(activity: Activity, start: Class<out Fragment>): Fragment? =
        host(activity, start)?.topmostFragment

    fun host(activity: Activity, start: Class<out Fragment>): BackstackHostFragment? =
        (activity as FragmentActivity).supportFragmentManager.fragments
            .filterIsInstance<BackstackHostFragment>()
            .firstOrNull { it.startingFragmentClassName == start.name }

    /** Taps the bottom-bar item [itemId]. */
    fun openTab(activity: Activity, itemId: Int) {
        activity.findViewById<View>(itemId).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lays out [list] and returns the item views it shows. */
    fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** A GPS fix, as the device's location manager reports it. */
    fun locate(lat: Double, lng: Double, accuracy: Float = 5f) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; this.accuracy = accuracy
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }

    /** What the database stand-in holds at [path], read as the app reads it. */
    fun dbValue(path: String): Any? {
        var value: Any? = null
        var read = false
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value; read = true }
            override fun onCancelled(error: DatabaseError) { read = true }
        })
        waitUntil(what = "database read of $path") { read }
        return value
    }

    /** Every text a view tree shows. */
    fun texts(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        val own = if (view is android.widget.TextView && view.text.isNotEmpty()) listOf(view.text.toString()) else emptyList()
        return own + if (view is android.view.ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else emptyList()
    }

    /** The shown dialog that shows [text]. */
    fun dialogShowing(text: String): android.app.Dialog? =
        org.robolectric.shadows.ShadowDialog.getShownDialogs()
            .firstOrNull { it.isShowing && texts(it.window!!.decorView).any { t -> t.contains(text) } }

    /** The exploration tab's category row titled [title], if shown. */
    fun categoryRow(main: Activity, title: String): View? {
        val categories = main.findViewById<RecyclerView>(R.id.exploration_categories_recycler_view)
        return rows(categories).firstOrNull { it.findViewById<android.widget.TextView>(android.R.id.text1).text.toString() == title }
    }

    /** Taps the exploration category [title] once the app shows it. */
    fun openCategory(main: Activity, title: String) {
        waitUntil(what = "the category $title") { categoryRow(main, title) != null }
        categoryRow(main, title)!!.performClick()
    }

    /** The list [id] of the fragment on top of the exploration tab once it shows rows. */
    fun shownList(main: Activity, id: Int, what: String): RecyclerView {
        var list: RecyclerView? = null
        waitUntil(what = what) {
            list = top(main, com.soldelio.ui.ExplorationFragment::class.java)?.view?.findViewById<RecyclerView>(id)
                ?.takeIf { it.visibility == View.VISIBLE && (it.adapter?.itemCount ?: 0) > 0 }
            list != null
        }
        return list!!
    }

    /** The town the app last placed the user in (kept in its preferences), as after an earlier session there. */
    fun lastSessionIn(region: String, city: String) {
        val prefs = com.soldelio.lib.LzPreferences(RuntimeEnvironment.getApplication())
        prefs.setCurrentRegion(region)
        prefs.setCurrentCity(city)
    }
}

package com.soldelio

import android.app.Activity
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
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.mapbox.geojson.Feature
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.soldelio.LaunchApp.Starter
import com.soldelio.data.adapter.ExplorationCategoriesAdapter
import com.soldelio.data.place.DynamicCategory
import com.soldelio.lib.SoldelioApp
import com.soldelio.stubserver.ApiServer
import com.soldelio.ui.BackstackHostFragment
import com.soldelio.ui.ExplorationFragment
import com.soldelio.ui.MainActivity
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Each test starts as a fresh process ([Starter.startBackends] with the data folder [data]), with
 * the demo user signed in unless [signedIn] is false; the GPS and the API server stop after it.
 */
class AppRule(private val data: String = "stubs/data", private val signedIn: Boolean = true) : ExternalResource() {
    override fun before() = restart()

    /** Starts the app's backends again, as a new process, with the data folder [from]. */
    fun restart(from: String = data) {
        Starter.startBackends(from)
        if (signedIn) FirebaseAuth.signIn("demo-user", "Demo User", "demo@example.org", true)
    }

    override fun after() {
        TestKit.gps = null
        ApiServer.stop()
    }
}

/** The tests' base: each test runs in Robolectric, the app's host, under an [AppRule] with [data] and [signedIn]. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest(data: String = "stubs/data", signedIn: Boolean = true) {
    @get:Rule val appRule = AppRule(data, signedIn)
}

/** The steps the tests share: the device's GPS, waiting for the app, reading what it shows and says. */
object TestKit {

    /** Runs the main looper [rounds] times for [ms] of the app's time, letting background threads work. */
    fun idle(ms: Long = 250, rounds: Int = 1) = repeat(rounds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        Thread.sleep(20)
    }

    /**
     * Runs the app in steps of 100 ms until [done] gives a value other than null or false; fails once
     * [seconds] have passed both on the app's clock and on the wall's (background answers need the latter).
     */
    fun <T> waitFor(what: String, seconds: Int = 15, done: () -> T?): T {
        val end = System.currentTimeMillis() + seconds * 1000L
        var rounds = 0
        while (true) {
            done()?.takeIf { it != false }?.let { return it }
            if (rounds++ >= seconds * 10 && System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            idle(100)
        }
    }

    /** Launches the app standing in Puerto Alba; Main once it shows the country's tabs (Spain offers video calls). */
    fun launchSignedIn(): MainActivity {
        val main = Starter.launch() as MainActivity
        locate(39.4700, -0.3772)
        waitFor("the country's tabs") { main.findViewById<View>(R.id.bottom_videocalls)?.isShown }
        return main
    }

    /** The exploration tab's category row titled [title], scrolled into view once the country's own categories are in. */
    fun categoryRow(main: Activity, title: String): View {
        val categories = { (top(main) as ExplorationFragment).requireView().findViewById<RecyclerView>(R.id.exploration_categories_recycler_view) }
        waitFor("the country's categories") {
            (categories().adapter as ExplorationCategoriesAdapter).getCurrentCategories().any { it is DynamicCategory }
        }
        return waitFor("the category $title") { rowWithText(categories(), title) }
    }

    /** Taps the exploration category [title]; its list [id] once it shows rows. */
    fun openCategory(main: Activity, title: String, id: Int = R.id.places_recycler_view): RecyclerView {
        categoryRow(main, title).performClick()
        return waitFor("the list of $title") {
            top(main)?.view?.findViewById<RecyclerView>(id)?.takeIf { it.visibility == View.VISIBLE && it.childCount > 0 }
        }
    }

    /** A GPS fix, as the device's location service gives it. */
    fun locate(lat: Double, lng: Double, accuracy: Float = 5f, speed: Float = 0f, bearing: Float = 0f) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; this.accuracy = accuracy; this.speed = speed; this.bearing = bearing
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }

    @Volatile
    internal var gps: Thread? = null

    @Volatile
    private var position = doubleArrayOf(0.0, 0.0, 0.0, 0.0)

    /**
     * A GPS that gives a fix at the position every second of the app's clock, as a phone's does, from
     * now on until the test ends (fixes are handed to the app on the main looper); [moveTo] moves it.
     */
    fun gpsAt(lat: Double, lng: Double) {
        moveTo(lat, lng)
        if (gps != null) return
        val main = Handler(Looper.getMainLooper())
        var last = -1000L
        gps = Thread {
            while (gps === Thread.currentThread()) {
                main.post {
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

    /** Everything the app's shared voice has said so far. */
    fun spoken(): List<String> = (RuntimeEnvironment.getApplication() as SoldelioApp).appTTS?.textToSpeechInstance
        ?.let { shadowOf(it).spokenTextList }.orEmpty()

    /** [activity] made anew from its saved state, as Android does on a rotation; the new one. */
    fun recreate(activity: Activity): Activity {
        val controller = Starter.controllers.getValue(activity).recreate()
        return controller.get().also { Starter.controllers[it] = controller }
    }

    /** [activity] sent to the background and brought back, as the Home key and the app's icon do. */
    fun toBackgroundAndBack(activity: Activity) {
        Starter.controllers.getValue(activity).pause().stop()
        idle()
        Starter.controllers.getValue(activity).start().resume()
    }

    /** The map style the app fetches from storage before its maps draw. */
    fun storeMapStyle() {
        FirebaseStorage.getInstance().reference.child("maps-styles/maptiler_style_light.json")
            .putBytes("""{"version":8,"sources":{},"layers":[]}""".toByteArray())
    }

    /** Whether a map layer's [filter] keeps [feature], as the map's renderer evaluates the style expression. */
    fun keeps(filter: Expression?, feature: Feature): Boolean = filter == null || value(filter.toArray(), feature) == true

    private fun value(e: Any?, feature: Feature): Any? {
        if (e !is Array<*>) return e
        val args = e.drop(1)
        fun number(i: Int) = (value(args[i], feature) as Number).toDouble()
        return when (e[0]) {
            "literal" -> args[0]
            "get" -> feature.getProperty(value(args[0], feature) as String)?.asJsonPrimitive
                ?.let { if (it.isNumber) it.asDouble else if (it.isBoolean) it.asBoolean else it.asString }
            "all" -> args.all { value(it, feature) == true }
            "any" -> args.any { value(it, feature) == true }
            "==" -> value(args[0], feature) == value(args[1], feature)
            "!=" -> value(args[0], feature) != value(args[1], feature)
            ">=" -> number(0) >= number(1)
            "<" -> number(0) < number(1)
            "in" -> (value(args[1], feature) as? String)?.contains(value(args[0], feature).toString()) == true
            else -> error("no operator ${e[0]}")
        }
    }

    /** The fragment on top of the shown tab's back stack. */
    fun top(activity: Activity): Fragment? = (activity as FragmentActivity).supportFragmentManager.fragments
        .filterIsInstance<BackstackHostFragment>().firstOrNull { it.isVisible && it.userVisibleHint }?.topmostFragment

    inline fun <reified T : Fragment> fragment(activity: Activity): T? =
        fragments((activity as FragmentActivity).supportFragmentManager).filterIsInstance<T>().firstOrNull()

    fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    /** Measures and lays out [view] [width] pixels wide and [height] high (as high as it needs when 0); the view. */
    fun layOut(view: View, width: Int = 1080, height: Int = 0): View {
        val mode = if (height > 0) View.MeasureSpec.EXACTLY else View.MeasureSpec.UNSPECIFIED
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, mode))
        view.layout(0, 0, width, view.measuredHeight)
        return view
    }

    /** Every text a view tree shows. */
    fun texts(root: View): List<String> {
        if (root.visibility != View.VISIBLE) return emptyList()
        val own = if (root is TextView && root.text.isNotEmpty()) listOf(root.text.toString()) else emptyList()
        return own + if (root is ViewGroup) (0 until root.childCount).flatMap { texts(root.getChildAt(it)) } else emptyList()
    }

    /** The visible text view whose text is [text]. */
    fun withText(root: View, text: String): TextView? {
        if (root.visibility != View.VISIBLE) return null
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) withText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** The list row that holds [view], which the user taps. */
    fun rowOf(view: View): View {
        var row = view
        while (row.parent !is RecyclerView) row = row.parent as View
        return row
    }

    /** Scrolls the visible lists under [root] until a row shows [text]; that row. */
    fun rowWithText(root: View, text: String): View? {
        withText(root, text)?.let { return rowOf(it) }
        if (root is RecyclerView && root.visibility == View.VISIBLE) {
            for (position in 0 until (root.adapter?.itemCount ?: 0)) {
                root.scrollToPosition(position)
                idle(50)
                withText(root, text)?.let { return rowOf(it) }
            }
        }
        if (root is ViewGroup) for (i in 0 until root.childCount) rowWithText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** The shown dialog that shows [text]. */
    fun dialogShowing(text: String): android.app.Dialog? = org.robolectric.shadows.ShadowDialog.getShownDialogs()
        .firstOrNull { it.isShowing && texts(it.window!!.decorView).any { t -> t.contains(text) } }

    /** Puts [value] at [path] in the database stand-in, as the backend's data would hold it. */
    fun seed(path: String, value: Any?) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value)
        idle(100)
    }

    /** What the database stand-in holds at [path], read as the app reads it. */
    fun dbValue(path: String): Any? {
        var value: Any? = null
        var read = false
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value; read = true }
            override fun onCancelled(error: DatabaseError) { read = true }
        })
        waitFor("database read of $path") { read }
        return value
    }
}

package com.soldelio.shell

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.lib.SoldelioApp
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Opens the app from any intent (a link, a notification) as Android would, and follows the activities it opens. */
object Screens {
    /** The last intent [follow] saw the app send out of itself (to a browser, a sign-in service), if any. */
    var lastOutsideIntent: Intent? = null

    /** Starts the activity of the app that answers [first], then each one the app opens next; the last one. */
    fun follow(first: Intent, maxScreens: Int = 5): Activity {
        val app = RuntimeEnvironment.getApplication()
        lastOutsideIntent = null
        var intent: Intent? = first
        var activity: Activity? = null
        var screens = 0
        while (intent != null && screens++ < maxScreens) {
            val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo
            if (info == null || info.packageName != app.packageName) {
                lastOutsideIntent = intent
                break
            }
            intent = Intent(intent).setComponent(ComponentName(info.packageName, info.name))
            val type = Class.forName(info.name).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(type, intent).setup().get()
            intent = settle()
        }
        return activity!!
    }

    /** Runs the main looper and background work until the app opens another activity or goes quiet. */
    fun settle(rounds: Int = 40): Intent? {
        val shadowApp = shadowOf(RuntimeEnvironment.getApplication())
        repeat(rounds) {
            idle(250)
            shadowApp.nextStartedActivity?.let { return it }
        }
        return null
    }

    /** What the app's shared voice (the exploration service's TTS) has said so far. */
    fun spoken(): List<String> {
        val tts = (RuntimeEnvironment.getApplication() as SoldelioApp).appTTS?.textToSpeechInstance ?: return emptyList()
        return shadowOf(tts).spokenTextList
    }

    /** A GPS fix, as the device's location service gives it. */
    fun locate(lat: Double, lng: Double, accuracy: Float = 5f) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; this.accuracy = accuracy
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }

    /** Runs the app until [done] holds, or fails after [timeoutMs]. */
    fun waitFor(what: String, timeoutMs: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            idle(100)
        }
    }

    /** The visible view whose own text is [text]. */
    fun withText(root: View, text: String): View? {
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

    fun idle(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        Thread.sleep(50)
    }
}

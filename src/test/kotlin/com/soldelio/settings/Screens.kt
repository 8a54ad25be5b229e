package com.soldelio.settings

import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.soldelio.LaunchApp
import android.widget.ListView
import com.soldelio.R
import com.soldelio.ui.MainActivity
import com.soldelio.ui.SettingsFragment
import org.robolectric.shadows.ShadowDialog
import com.soldelio.lib.SoldelioApp
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Small helpers to drive the app's screens as a user does. */
object Screens {
    fun idle(ms: Long = 250, rounds: Int = 1) = repeat(rounds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        Thread.sleep(20)
    }

    /** Lets the main looper run until the condition holds (background HTTP answers included). */
    fun waitFor(what: String, rounds: Int = 60, condition: () -> Boolean) {
        repeat(rounds) {
            if (condition()) return
            idle(250)
            Thread.sleep(30)
        }
        if (!condition()) throw AssertionError("timed out waiting for $what")
    }

    /** Puts the device at a place, as its GPS would. */
    fun placeDevice(lat: Double, lng: Double) {
        val lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            shadowOf(lm).setProviderEnabled(provider, true)
            shadowOf(lm).simulateLocation(Location(provider).apply {
                latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis()
                elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
            })
        }
    }

    /** The value stored at a path of the database stand-in, read as the app reads it. */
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

    /** Signs the demo user in and launches the app; with a location, the device stands there. */
    fun launchSignedIn(lat: Double? = 39.470, lng: Double = -0.377): MainActivity {
        FirebaseAuth.signIn("demo-user", "Demo User", "demo@example.org", true)
        val main = LaunchApp.Starter.launch() as MainActivity
        if (lat != null) placeDevice(lat, lng)
        idle(250, 4)
        return main
    }

    /** What the app's own speech engine has said so far. */
    fun spoken(): List<String> =
        (RuntimeEnvironment.getApplication() as SoldelioApp).appTTS?.textToSpeechInstance?.let { shadowOf(it).spokenTextList }.orEmpty()

    inline fun <reified T : Fragment> fragment(activity: Activity): T? =
        all((activity as FragmentActivity).supportFragmentManager).filterIsInstance<T>().firstOrNull()

    fun all(fm: FragmentManager): List<Fragment> =
        fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    /** Opens the Settings tab of the bottom bar, as the user taps it. */
    fun openSettings(main: MainActivity): SettingsFragment {
        main.findViewById<View>(R.id.bottom_settings).performClick()
        idle(250, 4)
        val settings = fragment<SettingsFragment>(main)!!
        layout(settings.listView)
        return settings
    }

    /** Launches signed in (in a town where video calls are offered) and opens the video-calls tab. */
    fun openVideoCalls(): MainActivity {
        val main = launchSignedIn()
        val tab = main.findViewById<View>(R.id.bottom_videocalls)
        waitFor("the video-call tab") { tab.visibility == View.VISIBLE }
        tab.performClick()
        idle(250, 4)
        return main
    }

    /** Picks the item shown with this text in the dialog on screen (a list preference, a chooser). */
    fun choose(text: String) {
        val dialog = ShadowDialog.getLatestDialog()
        val list: ListView = when (dialog) {
            is androidx.appcompat.app.AlertDialog -> dialog.listView
            is android.app.AlertDialog -> dialog.listView
            else -> error("no list dialog on screen: $dialog")
        }
        val index = (0 until list.adapter.count).firstOrNull { list.adapter.getItem(it).toString() == text }
            ?: error("no item $text in " + (0 until list.adapter.count).map { list.adapter.getItem(it) })
        list.performItemClick(null, index, index.toLong())
        idle()
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog on screen. */
    fun press(which: Int) {
        val dialog = ShadowDialog.getLatestDialog()
        val button = when (dialog) {
            is androidx.appcompat.app.AlertDialog -> dialog.getButton(which)
            is android.app.AlertDialog -> dialog.getButton(which)
            else -> error("no alert dialog on screen: $dialog")
        }
        button.performClick()
        idle()
    }

    /** The message of the alert dialog on screen. */
    fun dialogMessage(): String? =
        ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Taps the preference row with this key, scrolling the list to it first. */
    fun tapPreference(fragment: PreferenceFragmentCompat, key: String) {
        val list = fragment.listView
        val position = (list.adapter as PreferenceGroup.PreferencePositionCallback).getPreferenceAdapterPosition(key)
        check(position >= 0) { "no visible preference $key" }
        list.scrollToPosition(position)
        layout(list)
        val holder = list.findViewHolderForAdapterPosition(position) ?: error("row of $key not laid out")
        holder.itemView.performClick()
        idle()
    }

    fun layout(v: View) {
        val root = v.rootView
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1280)
    }

    fun texts(v: View): List<String> {
        if (v.visibility != View.VISIBLE) return emptyList()
        val own = if (v is TextView && v.text.isNotEmpty()) listOf(v.text.toString()) else emptyList()
        return own + if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()
    }
}

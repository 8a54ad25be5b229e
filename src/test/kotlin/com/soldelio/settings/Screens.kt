/*
 * Drives preference screens and dialogs as a finger would: each action finds a view, clicks it and
 * then idles, so the result is ready for the next step. Preference rows live in a RecyclerView.
 * tapPreference therefore asks the adapter for the row's position, scrolls there and lays the
 * window out before it clicks. choose builds on tapPreference to pick an item from the list dialog
 * that the tap opens. The dialog helpers always act on ShadowDialog's latest dialog, so they must
 * be called while the wanted dialog is the newest one.
 */
package com.soldelio.settings

import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.TestKit.fragment
import com.soldelio.TestKit.idle
import com.soldelio.TestKit.launchSignedIn
import com.soldelio.TestKit.layOut
import com.soldelio.ui.MainActivity
import com.soldelio.ui.SettingsFragment
import org.robolectric.shadows.ShadowDialog

/** Small helpers to drive the settings screens as a user does. */
object Screens {
    /** Opens the Settings tab of the bottom bar (of the app launched, by default), as the user taps it. */
    fun openSettings(main: MainActivity = Starter.launch() as MainActivity): SettingsFragment {
        main.findViewById<View>(R.id.bottom_settings).performClick()
        idle(250, 4)
        // The fragment must be on screen after the click; otherwise the non-null assertion fails
        // the test.
        val settings = fragment<SettingsFragment>(main)!!
        // Laid out at once so the preference rows exist as views before any tap.
        layout(settings.listView)
        return settings
    }

    /** Launches (in a town where video calls are offered) and opens the video-calls tab. */
    fun openVideoCalls(): MainActivity {
        val main = launchSignedIn()
        main.findViewById<View>(R.id.bottom_videocalls).performClick()
        idle(250, 4)
        return main
    }

    /** Taps the list preference [key] and picks the item shown with this text in its dialog. */
    fun choose(settings: PreferenceFragmentCompat, key: String, text: String) {
        tapPreference(settings, key)
        val dialog = ShadowDialog.getLatestDialog()
        // Accepts both the AndroidX and the platform alert dialog; anything else fails with a
        // description of the dialog.
        val list: ListView = when (dialog) {
            is androidx.appcompat.app.AlertDialog -> dialog.listView
            is android.app.AlertDialog -> dialog.listView
            else -> error("no list dialog on screen: $dialog")
        }
        // Items are matched by their exact displayed text. With no match, the error lists every
        // item on screen. For example, choose(settings, key, "Fast") clicks the first row whose
        // text is Fast.
        val index = (0 until list.adapter.count).firstOrNull { list.adapter.getItem(it).toString() == text }
            ?: error("no item $text in " + (0 until list.adapter.count).map { list.adapter.getItem(it) })
        // performItemClick with a null view still calls the list's item listener with this
        // position and id.
        list.performItemClick(null, index, index.toLong())
        idle()
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog on screen. */
    fun press(which: Int) {
        val dialog = ShadowDialog.getLatestDialog()
        // getButton returns the button for the given constant, such as BUTTON_POSITIVE or
        // BUTTON_NEGATIVE.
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
        // The preference adapter implements this callback; a key with no visible row gives a
        // negative position.
        val position = (list.adapter as PreferenceGroup.PreferencePositionCallback).getPreferenceAdapterPosition(key)
        check(position >= 0) { "no visible preference $key" }
        // Scrolling alone does not bind the row; the layout pass that follows creates its view
        // holder, so findViewHolderForAdapterPosition can return it.
        list.scrollToPosition(position)
        layout(list)
        val holder = list.findViewHolderForAdapterPosition(position) ?: error("row of $key not laid out")
        holder.itemView.performClick()
        idle()
    }

    /** Lays out the screen that shows [v], as a phone's 720 x 1280 screen does. */
    fun layout(v: View) = layOut(v.rootView, 720, 1280)
}

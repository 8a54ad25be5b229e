/*
 * Shared steps for the place tests: registering a phone app for an intent, opening and using the
 * exploration search, reading the place shown on top, and opening a place through a link intent.
 * openPlace launches the signed-in app first and then hands the intent to Starter.follow, so any
 * first() step runs between the launch and the link. It returns once the name is filled and the
 * sections' progress bar is gone.
 */
package com.soldelio.place

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.arlib.floatingsearchview.FloatingSearchView
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.TestKit.launchSignedIn
import com.soldelio.TestKit.top
import com.soldelio.TestKit.views
import com.soldelio.TestKit.waitFor
import com.soldelio.ui.PlaceInfoFragment
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Steps the place tests share: the exploration tab's search, a place's information opened through a link to it, apps of the phone. */
object PlaceTestKit {

    /** An app of the phone that answers [action] for links of [scheme] (a dialer, a browser). */
    fun installAppFor(action: String, scheme: String) {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // The package name is built from the scheme, so each scheme gets its own handler
        // component.
        val component = ComponentName("com.example.$scheme", "Handler")
        pm.addActivityIfNotPresent(component)
        // CATEGORY_DEFAULT is required because implicit intents passed to startActivity carry that
        // category and only match filters that declare it.
        pm.addIntentFilterForActivity(component, IntentFilter(action).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme(scheme) })
    }

    /** The exploration tab's search field, opened from its toolbar. */
    fun openSearch(main: Activity): EditText {
        main.findViewById<View>(R.id.bottom_explore).performClick()
        waitFor("the search button") { main.findViewById<View>(R.id.menu_search_item_button)?.takeIf { it.isShown } }.performClick()
        // The search bar's text field is taken as the first EditText among its descendant views.
        return waitFor("the search bar") { main.findViewById<FloatingSearchView>(R.id.floating_search_view) }
            .let { bar -> views(bar).filterIsInstance<EditText>().first() }
    }

    /** Searches [text] from the exploration tab, as the keyboard's search key does. */
    fun search(main: Activity, text: String) = openSearch(main).run {
        setText(text)
        // Calls onEditorAction on the field directly, the path the keyboard's search key takes, so
        // no keyboard is needed.
        onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /** The name of the place whose information [screen] shows on top, once shown. */
    fun shownPlace(screen: Activity): String = waitFor("the place's information") {
        (top(screen) as? PlaceInfoFragment)?.view?.findViewById<TextView>(R.id.txt_place_name)?.text?.toString()?.ifEmpty { null }
    }

    /**
     * Launches the app in Puerto Alba, does [first] and opens the information of the place [id] through a
     * link to it; the screen once its sections are in.
     */
    fun openPlace(id: String, first: () -> Unit = {}): Activity {
        launchSignedIn()
        first()
        val screen = Starter.follow(Intent(Intent.ACTION_VIEW, Uri.parse("https://soldelio.app.link/p?placeId=$id")))
        waitFor("the place's sections") {
            (top(screen) as? PlaceInfoFragment)?.view?.takeIf {
                // The progress bar being GONE marks the sections as loaded; the name check alone
                // could pass before they are in.
                it.findViewById<TextView>(R.id.txt_place_name).text.isNotEmpty() && it.findViewById<View>(R.id.progress_bar_items).visibility == View.GONE
            }
        }
        return screen
    }
}

package com.soldelio.place

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceGroup
import com.arlib.floatingsearchview.FloatingSearchView
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.place.PlaceTestKit.seed
import com.soldelio.place.PlaceTestKit.top
import com.soldelio.place.PlaceTestKit.waitFor
import com.soldelio.stubserver.ApiServer
import com.soldelio.ui.PlaceInfoFragment
import com.soldelio.ui.SettingsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LocationSimTest {

    @Before
    fun startBackends() {
        Starter.startBackends()
    }

    @After
    fun stopBackends() {
        ApiServer.stop()
    }

    /** The information screen of the place found by searching [name] from the exploration tab. */
    private fun searchPlace(main: Activity, name: String): View {
        main.findViewById<View>(R.id.bottom_explore).performClick()
        waitFor("the search button") { main.findViewById<View>(R.id.menu_search_item_button)?.takeIf { it.isShown } }.performClick()
        val query = waitFor("the search bar") { main.findViewById<FloatingSearchView>(R.id.floating_search_view) }
            .let { bar -> PlaceTestKit.views(bar).filterIsInstance<EditText>().first() }
        query.setText(name)
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        return waitFor("the place's information") { (top(main) as? PlaceInfoFragment)?.view?.takeIf { it.findViewById<View>(R.id.rating).isShown } }
    }

    @Test
    fun staffSimulateBeingAtAPlaceUntilTheyStop() {
        val main = PlaceTestKit.launchSignedIn()
        seed("userRoles/demo-user/soldelio/role", "admin")
        main.findViewById<View>(R.id.bottom_settings).performClick()
        val settings = waitFor("the settings") {
            (main as FragmentActivity).supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<SettingsFragment>().firstOrNull()?.takeIf { it.findPreference<androidx.preference.Preference>("PREF_DEBUG_ENABLED")!!.isVisible }
        }
        val list = settings.listView
        val position = (list.adapter as PreferenceGroup.PreferencePositionCallback).getPreferenceAdapterPosition("PREF_DEBUG_ENABLED")
        list.scrollToPosition(position)
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.right, list.bottom)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()

        val info = searchPlace(main, "Café Aurora")
        info.findViewById<View>(R.id.location_sim).performClick()

        val footer = waitFor("the simulation footer") { main.findViewById<View>(R.id.simulating_footer).takeIf { it.isShown } }
        assertEquals("Café Aurora", footer.findViewById<TextView>(R.id.txt_place_name).text.toString())
        footer.findViewById<View>(R.id.stop_simulation).performClick()
        waitFor("the footer to go") { !footer.isShown }
    }

    @Test
    fun otherUsersCannotSimulate() {
        val main = PlaceTestKit.launchSignedIn()

        val info = searchPlace(main, "Café Aurora")

        assertFalse(info.findViewById<View>(R.id.location_sim).isShown)
    }
}

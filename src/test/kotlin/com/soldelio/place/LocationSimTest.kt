/*
 * Checks that a user with the admin role, after turning on the debug preference, can start
 * simulating presence at a searched place and stop it from the footer. Without the role, the
 * simulation button is not shown. searchPlace waits until the rating is shown, so the place's
 * screen is complete before its buttons are read.
 */
package com.soldelio.place

import android.view.View
import android.widget.TextView
import com.soldelio.AppTest
import com.soldelio.R
import com.soldelio.TestKit.launchSignedIn
import com.soldelio.TestKit.seed
import com.soldelio.TestKit.top
import com.soldelio.TestKit.waitFor
import com.soldelio.settings.Screens.openSettings
import com.soldelio.settings.Screens.tapPreference
import com.soldelio.ui.MainActivity
import com.soldelio.ui.PlaceInfoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LocationSimTest : AppTest() {

    /** The information screen of the place found by searching [name] from the exploration tab. */
    private fun searchPlace(main: MainActivity, name: String): View {
        PlaceTestKit.search(main, name)
        return waitFor("the place's information") { (top(main) as? PlaceInfoFragment)?.view?.takeIf { it.findViewById<View>(R.id.rating).isShown } }
    }

    @Test
    fun staffSimulateBeingAtAPlaceUntilTheyStop() {
        // The role is seeded before launch, so the signed-in user already has it when the place
        // screen is built.
        seed("userRoles/demo-user/soldelio/role", "admin")
        val main = launchSignedIn()
        tapPreference(openSettings(main), "PREF_DEBUG_ENABLED")

        val info = searchPlace(main, "Café Aurora")
        info.findViewById<View>(R.id.location_sim).performClick()

        // The footer's place name must be the searched place, which ties the simulation to the
        // tapped screen.
        val footer = waitFor("the simulation footer") { main.findViewById<View>(R.id.simulating_footer).takeIf { it.isShown } }
        assertEquals("Café Aurora", footer.findViewById<TextView>(R.id.txt_place_name).text.toString())
        footer.findViewById<View>(R.id.stop_simulation).performClick()
        // Waits on the same footer view found above; it must stop being shown rather than be
        // looked up again.
        waitFor("the footer to go") { !footer.isShown }
    }

    @Test
    fun otherUsersCannotSimulate() {
        val info = searchPlace(launchSignedIn(), "Café Aurora")

        assertFalse(info.findViewById<View>(R.id.location_sim).isShown)
    }
}

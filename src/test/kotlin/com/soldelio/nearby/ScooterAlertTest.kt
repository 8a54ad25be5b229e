/*
 * Checks the sound alert offer in a city listed by the remote config value that start() sets.
 * Accepting the dialog sends the walker's position to the stub server and later shows a vehicle
 * banner on the exploration tab. If the acceptance is already stored, no dialog appears and the
 * position is sent anyway. start() and stop() set and clear the system property around every test,
 * so the value does not carry over to later tests.
 */
package com.soldelio.nearby

import android.content.DialogInterface
import android.app.AlertDialog
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.soldelio.AppTest
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.TestKit.gpsAt
import com.soldelio.TestKit.idle
import com.soldelio.TestKit.texts
import com.soldelio.TestKit.waitFor
import com.soldelio.lib.LzPreferences
import com.soldelio.stubserver.ApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
class ScooterAlertTest : AppTest() {

    /** Remote Config: sound alerts run in Puerto Alba. */
    @Before
    fun start() {
        // The value is a JSON object that maps a country code to a list of city names. It is set
        // in @Before, so it is in place before the app is launched in each test.
        System.setProperty("soldelio.config.sound_alert_locations", """{"ES":["Puerto Alba"]}""")
    }

    @After
    fun stop() {
        System.clearProperty("soldelio.config.sound_alert_locations")
    }

    @Test
    fun inACityWithSoundAlertsAcceptingSendsTheWalkersPosition() {
        gpsAt(39.4700, -0.3772)
        val main = Starter.launch() as FragmentActivity
        val offer = waitFor("the sound alert offer") {
            (main.supportFragmentManager.findFragmentByTag("NewSecurityFeatureDialogFragment") as? DialogFragment)?.dialog as? AlertDialog
        }
        assertTrue(texts(offer.window!!.decorView).contains(main.getString(R.string.label_security_feature_question)))
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Passes 30 as waitFor's limit and polls for the first position the stub server has
        // received. The asserts below compare the coordinates with the GPS fix to within 1e-6.
        val sent = waitFor("a position at the server", 30) { ApiServer.current()!!.positions().firstOrNull() }
        assertEquals("demo-user", sent["user"])
        assertEquals(39.4700, sent["latitude"] as Double, 1e-6)
        assertEquals(-0.3772, sent["longitude"] as Double, 1e-6)

        // Back on the exploration tab, the banner shows the warning the app speaks.
        main.findViewById<View>(R.id.bottom_fav).performClick()
        // Switches to the favourites tab and back, with idle time in between, so the exploration
        // tab is shown again before the banner is looked for.
        idle(250, 2)
        main.findViewById<View>(R.id.bottom_explore).performClick()
        val banner = waitFor("the vehicle banner") { main.findViewById<View>(R.id.vehicle_nearby_alert)?.takeIf { it.isShown } }
        assertEquals(listOf(main.getString(R.string.vehicle_nearby_warning), main.getString(R.string.vehicle_nearby_detail)), texts(banner))
    }

    @Test
    fun onceAcceptedTheOfferIsNotMadeAgain() {
        // Stores the acceptance before launch, so the app starts as if the offer had been
        // accepted. The test then only needs a position at the server and no dialog fragment under
        // the tag.
        LzPreferences(RuntimeEnvironment.getApplication()).setSendLocationAndAlert(true)
        gpsAt(39.4700, -0.3772)
        val main = Starter.launch() as FragmentActivity
        waitFor("a position at the server", 30) { ApiServer.current()!!.positions().firstOrNull() }
        assertNull(main.supportFragmentManager.findFragmentByTag("NewSecurityFeatureDialogFragment"))
    }
}

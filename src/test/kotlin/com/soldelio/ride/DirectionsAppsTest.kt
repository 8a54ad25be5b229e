/*
 * Taps the car directions button on a place and checks the sheet of navigation apps that appears.
 * It then checks that choosing Google Maps starts a driving navigation intent aimed at the place's
 * coordinates and closes the sheet.
 */
package com.soldelio.ride

import android.content.Intent
import android.widget.Button
import com.soldelio.AppTest
import com.soldelio.R
import com.soldelio.TestKit.views
import com.soldelio.TestKit.waitFor
import com.soldelio.place.PlaceTestKit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog

@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DirectionsAppsTest : AppTest() {

    @Test
    fun theCarButtonOffersNavigationAppsAndGoogleMapsNavigatesByCarToThePlace() {
        val screen = PlaceTestKit.openPlace("cafe-aurora")
        screen.findViewById<android.view.View>(R.id.directions_car).performClick()

        val sheet = waitFor("the apps sheet") { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        val buttons = waitFor("the sheet's buttons") {
            // The sheet is polled until exactly three buttons exist, so a partly built sheet is
            // never compared.
            views(sheet.window!!.decorView).filterIsInstance<Button>().takeIf { it.size == 3 }
        }
        assertEquals(listOf("Google Maps", "Waze", "Cancel"), buttons.map { it.text.toString() })

        buttons[0].performClick()
        val navigation = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, navigation.action)
        assertEquals("com.google.android.apps.maps", navigation.`package`)
        // In the google.navigation scheme, q holds latitude,longitude and mode=d asks for driving,
        // matching the car button.
        assertEquals("google.navigation:q=39.47015,-0.37785&mode=d", navigation.dataString)
        assertFalse(sheet.isShowing)
    }
}

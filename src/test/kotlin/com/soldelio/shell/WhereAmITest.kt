/*
 * Tests the where-am-I button. After launch, a first fix makes exploration speak the starting
 * address. For each accuracy, the button then speaks a new address, phrased as being on it for a
 * precise fix or near it for a coarse one. With no active network, a no-internet toast is shown
 * and the searching message is never spoken.
 */
package com.soldelio.shell

import android.content.Context
import android.net.ConnectivityManager
import android.widget.ImageButton
import com.soldelio.AppTest
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.TestKit.idle
import com.soldelio.TestKit.locate
import com.soldelio.TestKit.spoken
import com.soldelio.TestKit.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class WhereAmITest : AppTest() {

    @Test
    fun whereAmISpeaksTheAddressOfTheCurrentLocation() {
        val main = Starter.launch()
        // Exploration announces where it starts (Calle del Olmo 2); the user then walks on.
        locate(39.47075, -0.37505)
        val start = main.getString(R.string.you_are_on, "Calle del Olmo 2")
        waitFor("the starting location to be spoken") { spoken().contains(start) }
        // A precise fix is spoken as on the address, a coarse one as near it.
        for ((accuracy, said) in listOf(5f to R.string.you_are_on, 45f to R.string.you_are_in_coarse)) {
            idle(2000)
            locate(39.47010, -0.37786, accuracy)
            main.findViewById<ImageButton>(R.id.where_i_am_button).performClick()
            // The fix is given both before and after the click, so a location request started by
            // the click also receives it.
            locate(39.47010, -0.37786, accuracy)
            val expected = main.getString(said, "Calle Mayor 3")
            waitFor("\"$expected\" to be spoken") { spoken().contains(expected) }
        }
    }

    @Test
    fun withoutInternetTheUserIsToldSoAndNoAddressIsSpoken() {
        val main = Starter.launch()
        locate(39.47010, -0.37786)
        // A null active network info makes the connectivity check report no connection.
        shadowOf(main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        main.findViewById<ImageButton>(R.id.where_i_am_button).performClick()
        idle(250, 8)

        assertEquals(main.getString(R.string.error_no_internet), ShadowToast.getTextOfLatestToast())
        // The searching message must not be spoken, so the missing connection is reported without
        // starting a spoken search.
        assertFalse(spoken().contains(main.getString(R.string.searching_your_location)))
    }
}

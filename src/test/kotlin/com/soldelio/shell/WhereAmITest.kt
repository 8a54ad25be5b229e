package com.soldelio.shell

import android.content.Context
import android.net.ConnectivityManager
import android.widget.ImageButton
import com.google.firebase.auth.FirebaseAuth
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.stubserver.ApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WhereAmITest {

    @Before
    fun startBackends() {
        Starter.startBackends()
        FirebaseAuth.signIn("demo-user", "Demo User", "demo@example.org", true)
    }

    @After
    fun stopBackends() {
        ApiServer.stop()
    }

    @Test
    fun whereAmISpeaksTheAddressOfTheCurrentLocation() {
        val main = Starter.launch()
        // Exploration announces where it starts (Calle del Olmo 2); the user then walks on.
        Screens.locate(39.47075, -0.37505)
        val start = main.getString(R.string.you_are_on, "Calle del Olmo 2")
        Screens.waitFor("the starting location to be spoken") { Screens.spoken().contains(start) }
        Screens.idle(2000)
        Screens.locate(39.47010, -0.37786)
        main.findViewById<ImageButton>(R.id.where_i_am_button).performClick()
        Screens.locate(39.47010, -0.37786)

        val expected = main.getString(R.string.you_are_on, "Calle Mayor 3")
        Screens.waitFor("\"$expected\" to be spoken") { Screens.spoken().contains(expected) }
    }

    @Test
    fun aCoarseFixIsSpokenAsNearTheAddress() {
        val main = Starter.launch()
        Screens.locate(39.47010, -0.37786, accuracy = 45f)
        main.findViewById<ImageButton>(R.id.where_i_am_button).performClick()
        Screens.locate(39.47010, -0.37786, accuracy = 45f)

        val expected = main.getString(R.string.you_are_in_coarse, "Calle Mayor 3")
        Screens.waitFor("\"$expected\" to be spoken") { Screens.spoken().contains(expected) }
    }

    @Test
    fun withoutInternetTheUserIsToldSoAndNoAddressIsSpoken() {
        val main = Starter.launch()
        Screens.locate(39.47010, -0.37786)
        shadowOf(main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        main.findViewById<ImageButton>(R.id.where_i_am_button).performClick()
        Screens.settle(8)

        assertEquals(main.getString(R.string.error_no_internet), ShadowToast.getTextOfLatestToast())
        assertFalse(Screens.spoken().contains(main.getString(R.string.searching_your_location)))
    }
}

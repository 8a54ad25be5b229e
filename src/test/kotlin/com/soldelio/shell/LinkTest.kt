package com.soldelio.shell

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.stubserver.ApiServer
import com.soldelio.ui.SingleBackstackFragmentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LinkTest {

    @Before
    fun startBackends() {
        Starter.startBackends()
        FirebaseAuth.signIn("demo-user", "Demo User", "demo@example.org", true)
        // The phone as the user has it; the link opens the app from cold.
        Starter.prepareDevice()
    }

    @After
    fun stopBackends() {
        ApiServer.stop()
    }

    @Test
    fun aSharedPlaceLinkOpensThatPlacesInformation() {
        val link = Uri.parse("https://soldelio.app.link/aB1?action=placeShare&path=places/cafe-aurora&place_id=cafe-aurora")
        val screen = Screens.follow(Intent(Intent.ACTION_VIEW, link))

        assertTrue("ended on ${screen.javaClass.name}", screen is SingleBackstackFragmentActivity)
        assertEquals("Café Aurora", screen.findViewById<TextView>(R.id.txt_place_name).text.toString())
    }

    @Test
    fun aGeoLinkOpensAMeetingPointAtItsCoordinates() {
        val link = Uri.parse("geo:39.47120,-0.37650?q=39.47120,-0.37650(name:\"Fuente del puerto\")")
        val screen = Screens.follow(Intent(Intent.ACTION_VIEW, link))

        assertTrue("ended on ${screen.javaClass.name}", screen is SingleBackstackFragmentActivity)
        assertEquals("Fuente del puerto", screen.findViewById<TextView>(R.id.txt_place_name).text.toString())
    }

    @Test
    fun aLinkToAWebPageIsOpenedInTheBrowser() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            .putExtra("url", "https://puertoalba.example/bus-3")
        val splash = Screens.follow(launch)

        val next = Screens.lastOutsideIntent
        assertEquals(Intent.ACTION_VIEW, next?.action)
        assertEquals(Uri.parse("https://puertoalba.example/bus-3"), next?.data)
        assertTrue(splash.isFinishing)
    }
}

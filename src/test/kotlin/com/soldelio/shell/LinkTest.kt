/*
 * Follows inbound links from a cold start and checks which screen each one lands on. Shared place
 * links and geo: links must both end on exactly one SingleBackstackFragmentActivity that shows the
 * place's name. An institution link must open the profile even when the institution's visibility
 * entry is cleared. A launch intent with a url extra must be passed on as a VIEW intent while the
 * splash finishes.
 */
package com.soldelio.shell

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.soldelio.AppTest
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.TestKit.seed
import com.soldelio.TestKit.waitFor
import com.soldelio.ui.SingleBackstackFragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class LinkTest : AppTest() {

    /** The phone as the user has it; the link opens the app from cold. */
    @Before
    fun prepareDevice() = Starter.prepareDevice()

    /** The name on the place's information screen that [link] opens. */
    private fun placeOpenedBy(link: String): String {
        // The returned activity is the screen the link ended on, which the assertion message
        // reports by class name.
        val screen = Starter.follow(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        assertTrue("ended on ${screen.javaClass.name}", screen is SingleBackstackFragmentActivity)
        // Exactly one place screen may have been opened. A link that opened it twice would give a
        // count of 2 and fail here.
        assertEquals("screens opened", 1, Starter.opened.count { it is SingleBackstackFragmentActivity })
        return screen.findViewById<TextView>(R.id.txt_place_name).text.toString()
    }

    @Test
    fun aSharedPlaceLinkOpensThatPlacesInformation() {
        assertEquals("Café Aurora", placeOpenedBy("https://soldelio.app.link/aB1?action=placeShare&path=places/cafe-aurora&place_id=cafe-aurora"))
    }

    @Test
    fun aGeoLinkOpensAMeetingPointAtItsCoordinates() {
        assertEquals("Fuente del puerto", placeOpenedBy("geo:39.47120,-0.37650?q=39.47120,-0.37650(name:\"Fuente del puerto\")"))
    }

    @Test
    fun aLinkToAnInstitutionWithNoVisibilitySetOpensItsProfile() {
        // Seeding null clears the visibility field, which covers an institution whose data has no
        // visibility set.
        seed("institutions/inst-ayto/visibility", null)
        val screen = Starter.follow(Intent(Intent.ACTION_VIEW, Uri.parse("https://soldelio.app.link/aB3?action=institutionShare&path=institutions/inst-ayto&institution_id=inst-ayto")))
        // The name is filled in only after the profile loads, so the wait treats a missing view or
        // an empty text as not ready yet.
        val name = waitFor("the institution's name") { screen.findViewById<TextView>(R.id.institution_name)?.text?.toString()?.takeIf { it.isNotEmpty() } }
        assertEquals("Ayuntamiento de Puerto Alba", name)
    }

    @Test
    fun aLinkToAWebPageIsOpenedInTheBrowser() {
        val app = RuntimeEnvironment.getApplication()
        // The app's launcher intent with a url extra is the form this link takes.
        // getLaunchIntentForPackage is expected to be non-null for the app's own package, hence
        // the !!.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            .putExtra("url", "https://puertoalba.example/bus-3")
        val splash = Starter.follow(launch)

        // lastOutsideIntent is checked here as the intent the app sent outward: a VIEW action
        // carrying the same address as the url extra.
        val next = Starter.lastOutsideIntent
        assertEquals(Intent.ACTION_VIEW, next?.action)
        assertEquals(Uri.parse("https://puertoalba.example/bus-3"), next?.data)
        assertTrue(splash.isFinishing)
    }
}

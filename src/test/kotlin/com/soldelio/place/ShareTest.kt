package com.soldelio.place

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.place.PlaceTestKit.top
import com.soldelio.place.PlaceTestKit.waitFor
import com.soldelio.stubserver.ApiServer
import com.soldelio.ui.PlaceInfoFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ShareTest {

    @Before
    fun startBackends() {
        Starter.startBackends()
    }

    @After
    fun stopBackends() {
        ApiServer.stop()
    }

    @Test
    fun aSharedPlaceGoesToTheShareChooserWithALinkThatOpensItAgain() {
        PlaceTestKit.launchSignedIn()
        val screen = PlaceTestKit.openPlace("cafe-aurora")
        waitFor("the share button") { screen.findViewById<View>(R.id.share_place_button)?.takeIf { it.isShown } }.performClick()

        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val link = send.getStringExtra(Intent.EXTRA_TEXT)!!.lines().last()

        val opened = PlaceTestKit.openLink(link)
        val name = waitFor("the shared place") {
            (top(opened) as? PlaceInfoFragment)?.view?.findViewById<TextView>(R.id.txt_place_name)?.text?.toString()?.ifEmpty { null }
        }
        assertEquals("Café Aurora", name)
    }
}

/*
 * Shares a place and checks that the chooser wraps a send intent whose text ends with a link. It
 * then follows that link as a view intent and expects the same place to open again.
 */
package com.soldelio.place

import android.content.Intent
import android.net.Uri
import android.view.View
import com.soldelio.AppTest
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.TestKit.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ShareTest : AppTest() {

    @Test
    fun aSharedPlaceGoesToTheShareChooserWithALinkThatOpensItAgain() {
        val screen = PlaceTestKit.openPlace("cafe-aurora")
        waitFor("the share button") { screen.findViewById<View>(R.id.share_place_button)?.takeIf { it.isShown } }.performClick()

        // nextStartedActivity takes the intent off Robolectric's record of started activities, so
        // each started intent is read once.
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // Only the text's last line is taken as the link; any lines before it are message text.
        val link = send.getStringExtra(Intent.EXTRA_TEXT)!!.lines().last()

        assertEquals("Café Aurora", PlaceTestKit.shownPlace(Starter.follow(Intent(Intent.ACTION_VIEW, Uri.parse(link)))))
    }
}

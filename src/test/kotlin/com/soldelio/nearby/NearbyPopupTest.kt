/*
 * Checks that arriving at the winter market opens the event pop-up with its welcome text, and that
 * its positive button opens the event's page.
 */
package com.soldelio.nearby

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.soldelio.AppTest
import com.soldelio.LaunchApp.Starter
import com.soldelio.TestKit.gpsAt
import com.soldelio.TestKit.moveTo
import com.soldelio.TestKit.texts
import com.soldelio.TestKit.top
import com.soldelio.TestKit.waitFor
import com.soldelio.ui.EventDialogFragment
import com.soldelio.ui.EventInfoFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
class NearbyPopupTest : AppTest() {

    @Test
    fun arrivingAtTheWinterMarketWelcomesAndOpensTheEvent() {
        // The GPS thread starts before launch; moveTo then makes later fixes arrive at the market.
        gpsAt(39.4700, -0.3772)
        val main = Starter.launch() as FragmentActivity
        moveTo(39.4712, -0.3762)
        // The pop-up counts only once its fragment has built an AlertDialog.
        val popup = waitFor("the event pop-up") {
            (main.supportFragmentManager.findFragmentByTag(EventDialogFragment.TAG) as? DialogFragment)?.dialog as? AlertDialog
        }
        // The welcome text must match one of the dialog's texts exactly.
        assertTrue(texts(popup.window!!.decorView).contains("Welcome to the Winter Market! Open every day from 10:00 to 21:00."))

        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the event's information") { top(main) as? EventInfoFragment }
    }
}

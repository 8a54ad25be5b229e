package com.soldelio.nearby

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.soldelio.LaunchApp.Starter
import com.soldelio.ui.EventDialogFragment
import com.soldelio.ui.EventInfoFragment
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
class NearbyPopupTest {

    @Before
    fun start() = Nearby.start()

    @After
    fun stop() = Nearby.stop()

    @Test
    fun arrivingAtTheWinterMarketWelcomesAndOpensTheEvent() {
        Nearby.gpsAt(39.4700, -0.3772)
        val main = Starter.launch() as FragmentActivity
        Nearby.moveTo(39.4712, -0.3762)
        val popup = Nearby.waitFor("the event pop-up") {
            (main.supportFragmentManager.findFragmentByTag(EventDialogFragment.TAG) as? DialogFragment)?.dialog as? AlertDialog
        }
        assertTrue(Nearby.texts(popup.window!!.decorView).contains("Welcome to the Winter Market! Open every day from 10:00 to 21:00."))

        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Nearby.waitFor("the event's information") { Nearby.top(main) as? EventInfoFragment }
    }
}

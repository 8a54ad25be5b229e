package com.soldelio.nearby

import android.content.Context
import android.content.DialogInterface
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.soldelio.AppTest
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.TestKit.gpsAt
import com.soldelio.TestKit.idle
import com.soldelio.TestKit.texts
import com.soldelio.TestKit.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
class ReadinessPromptTest : AppTest() {

    @Test
    fun withLocationOffWhereAmIAsksToTurnItOnInTheSettings() {
        gpsAt(39.4700, -0.3772)
        val main = Starter.launch() as FragmentActivity
        shadowOf(main.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        waitFor("the where-am-I button") { main.findViewById<View>(R.id.where_i_am_button) }.performClick()

        val prompt = waitFor("the location prompt") {
            (main.supportFragmentManager.findFragmentByTag("ActivateLocationDialogFragment") as? DialogFragment)?.dialog as? AlertDialog
        }
        assertTrue(texts(prompt.window!!.decorView).contains(main.getString(R.string.android_message_enable_gps)))
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(100)
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).nextStartedActivity?.action)
    }
}

/*
 * Checks three prompts that ask the user to change device settings: turning location on from
 * where-am-I, switching speech engines when touch exploration is on and another engine is
 * installed, and turning Bluetooth on when opening a category inside a closed venue. Each test
 * sets up the device's state through Robolectric shadows, or the data folder, before the app
 * reaches the point that prompts.
 */
package com.soldelio.nearby

import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import android.view.accessibility.AccessibilityManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.soldelio.AppTest
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.TestKit.categoryRow
import com.soldelio.TestKit.dialogShowing
import com.soldelio.TestKit.gpsAt
import com.soldelio.TestKit.idle
import com.soldelio.TestKit.texts
import com.soldelio.TestKit.waitFor
import com.soldelio.lib.LzPreferences
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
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
        // GPS is turned off after launch, so it is already off when the button is pressed.
        shadowOf(main.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        waitFor("the where-am-I button") { main.findViewById<View>(R.id.where_i_am_button) }.performClick()

        // The prompt is found by its fragment tag, and counts once its AlertDialog exists.
        val prompt = waitFor("the location prompt") {
            (main.supportFragmentManager.findFragmentByTag("ActivateLocationDialogFragment") as? DialogFragment)?.dialog as? AlertDialog
        }
        assertTrue(texts(prompt.window!!.decorView).contains(main.getString(R.string.android_message_enable_gps)))
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(100)
        // nextStartedActivity takes the next activity the app started off the queue; its action
        // must open the location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).nextStartedActivity?.action)
    }

    @Test
    fun withTalkBackOnAndAnotherSpeechEngineTheAppExplainsTheSwitch() {
        val app = RuntimeEnvironment.getApplication()
        val accessibility = app.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        shadowOf(accessibility).setEnabled(true)
        // Accessibility and touch exploration are both on before launch, as they are with a screen
        // reader running.
        shadowOf(accessibility).setTouchExplorationEnabled(true)
        val other = ComponentName("org.example.speech", "SpeechService")
        shadowOf(app.packageManager).addServiceIfNotPresent(other)
        // The service answers the speech-engine intent with the default category, so the package
        // manager reports it as a second engine.
        shadowOf(app.packageManager).addIntentFilterForService(other,
            IntentFilter("android.intent.action.TTS_SERVICE").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        Starter.launch()

        // The dialog is found through the shown dialogs by one of its own texts, not by a fragment
        // tag.
        val dialog = waitFor("the switch-engine dialog") { dialogShowing(app.getString(R.string.dont_show_again)) }
        assertTrue(texts(dialog.window!!.decorView).contains(app.getString(R.string.change_tts_message)))
    }

    @Test
    fun inAVenueWithBluetoothOffOpeningACategoryAsksToTurnItOn() {
        // Museo del Mar as a closed venue, guided inside by its beacons only.
        val data = Files.createTempDirectory("closed-venue").toFile()
        File("stubs/data/firebase.json").copyTo(File(data, "firebase.json"))
        // firebase.json is copied unchanged; api.json gets each exact "hasExploration": true text
        // turned false. If the text is spaced differently, nothing is replaced.
        File(data, "api.json").writeText(File("stubs/data/api.json").readText().replace("\"hasExploration\": true", "\"hasExploration\": false"))
        // The backends start again on the changed folder, after the rule has already started them
        // on the default one.
        appRule.restart(data.path)
        // Bluetooth off, and its automatic turn-on off in the settings.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        // commit() writes at once, so the setting is stored before launch reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(LzPreferences.PREFERENCES_NAME, 0).edit()
            .putBoolean(LzPreferences.PREF_AUTOMATIC_BLUETOOTH_TURN_ON, false).commit()
        gpsAt(39.4708, -0.3758)
        val main = Starter.launch()
        // Five seconds of app time let the app place the user inside the museum before the
        // category is opened.
        idle(1000, 5)

        categoryRow(main, main.getString(R.string.events)).performClick()
        // The message is formatted with the venue's name, so the prompt must name the museum.
        waitFor("the Bluetooth prompt") { dialogShowing(main.getString(R.string.bluetooth_enable_request_dialog_message, "Museo del Mar")) }
    }
}

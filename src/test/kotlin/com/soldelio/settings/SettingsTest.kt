/*
 * Tests the Settings rows that write preferences or start other apps. The speech rate test follows
 * the app voice held by the application object through two rebuilds, telling each new voice apart
 * by reference. It then reads the rate from the private parameters bundle of the platform
 * TextToSpeech. The announcement mode test goes through the warning dialog twice, showing that
 * cancelling keeps the old value and confirming stores the new one. The about rows test reads the
 * intents that the taps started, in order, from the shadow application's queue.
 */
package com.soldelio.settings

import android.content.DialogInterface
import android.content.Intent
import com.soldelio.AppTest
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.TestKit.waitFor
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.SoldelioApp
import com.soldelio.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

class SettingsTest : AppTest() {
    /**
     * Cast so the test can reach the app voice that the application object holds.
     */
    private val app get() = RuntimeEnvironment.getApplication() as SoldelioApp
    private val prefs get() = LzPreferences(app)

    /**
     * Null when the preference has no summary; the preference itself must exist.
     */
    private fun summary(settings: com.soldelio.ui.SettingsFragment, key: String) =
        settings.findPreference<androidx.preference.Preference>(key)!!.summary?.toString()

    @Test
    fun aFasterSpeechRateIsStoredAndTheAppVoiceIsRebuiltWithIt() {
        val main = Starter.launch() as MainActivity
        // waitFor hands back the value its block gives once there is one, here the first voice
        // built.
        val first = waitFor("the app voice") { app.appTTS }
        val settings = Screens.openSettings(main)
        // Opening the settings stores the engine in use the first time, which rebuilds the voice; its ready call comes from a background thread.
        val voice = waitFor("the voice rebuilt with the stored engine") { app.appTTS?.takeIf { it !== first } }

        Screens.choose(settings, "PREF_TTS_SPEED", "Fast")

        // Fast is stored as a rate factor of 1.5.
        assertEquals(1.5f, prefs.ttsSpeed)
        assertEquals("Fast", summary(settings, "PREF_TTS_SPEED"))
        waitFor("the rebuilt voice") { app.appTTS != null && app.appTTS !== voice }
        val params = ReflectionHelpers.getField<android.os.Bundle>(app.appTTS!!.textToSpeechInstance, "mParams")
        // The factor 1.5 reaches the engine as rate 150, that is, the factor times 100.
        assertEquals(150, params.getInt("rate"))
    }

    @Test
    fun clockDirectionsAtSpeedNeedAConfirmation() {
        val settings = Screens.openSettings()

        Screens.choose(settings, "PREF_HIGH_SPEED_ANNOUCEMENT_MODE", "Clock positions")
        assertEquals(app.getString(R.string.high_speed_relative_mode_warning_dialog_message), Screens.dialogMessage())
        Screens.press(DialogInterface.BUTTON_NEGATIVE)
        // Cancelling keeps the earlier value, cardinal.
        assertEquals("cardinal", prefs.highSpeedAnnouncementMode)

        Screens.choose(settings, "PREF_HIGH_SPEED_ANNOUCEMENT_MODE", "Clock positions")
        Screens.press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("clock", prefs.highSpeedAnnouncementMode)
        // The summary shows the displayed entry of the stored value.
        assertEquals("Clock positions", summary(settings, "PREF_HIGH_SPEED_ANNOUCEMENT_MODE"))
    }

    @Test
    fun theAboutRowsOpenTheWebsiteTermsStoreAndShareSheet() {
        val settings = Screens.openSettings()
        val started = shadowOf(app)
        // Cleared so that each nextStartedActivity below pops the intent of one tap, in tap order.
        started.clearNextStartedActivities()

        Screens.tapPreference(settings, "soldelio_web")
        assertEquals("https://www.example.com/", started.nextStartedActivity.dataString)
        Screens.tapPreference(settings, "soldelio_tos")
        assertEquals("https://www.example.com/terms", started.nextStartedActivity.dataString)
        Screens.tapPreference(settings, "play_store")
        val store = started.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.soldelio", store.dataString)
        Screens.tapPreference(settings, "share_app")
        val chooser = started.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The share intent is wrapped in a chooser and read back from its EXTRA_INTENT.
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared text is the share message, a blank line, a link followed by a space, and a
        // closing blank line.
        assertEquals(app.getString(R.string.share_app_message) + "\n\nhttps://share.example/app \n\n", share.getStringExtra(Intent.EXTRA_TEXT))
    }
}

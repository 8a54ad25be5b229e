/*
 * Checks that changing the theme or the language in Settings stores the preference and replaces
 * the main activity with a recreated one. The new instance is read from the Robolectric controller
 * kept in the main activity's shadow, because recreation swaps the activity that controller holds.
 * Comparing it by identity with the launched activity proves a new one was made. The language test
 * restores the JVM default locale in a finally block, so later tests do not run in Spanish.
 */
package com.soldelio.settings

import android.app.Activity
import android.content.DialogInterface
import com.soldelio.AppTest
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.TestKit.idle
import com.soldelio.lib.LzPreferences
import com.soldelio.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import java.util.Locale

/** Settings ▸ language and theme: both apply by recreating the screen. */
class LanguageAndThemeTest : AppTest() {
    /**
     * A new wrapper is built on each read, over the current test's application.
     */
    private val prefs get() = LzPreferences(RuntimeEnvironment.getApplication())

    @Test
    fun theDarkThemeIsAppliedByRecreatingTheScreen() {
        val main = Starter.launch() as MainActivity
        val settings = Screens.openSettings(main)

        Screens.choose(settings, "PREF_DARK_THEME", "Dark")
        // The choice takes effect only after the dialog is confirmed.
        Screens.press(DialogInterface.BUTTON_POSITIVE)
        idle(250, 4)

        assertEquals("dark", prefs.darkModePreference)
        // The shadow keeps the controller that built the activity; after recreation, its get()
        // returns the new instance.
        val controller = ReflectionHelpers.getField<ActivityController<*>>(shadowOf(main), "controller")
        val recreated: Activity = controller.get()
        assertNotSame(main, recreated)
        // callGetThemeResId returns the theme resource that was set on the recreated activity.
        assertEquals(R.style.DarkMode, shadowOf(recreated).callGetThemeResId())
    }

    @Test
    fun aNewLanguageIsInstalledSavedAndTheScreenRecreatedInIt() {
        val locale = Locale.getDefault()
        try {
            val main = Starter.launch() as MainActivity
            val controller = ReflectionHelpers.getField<ActivityController<*>>(shadowOf(main), "controller")
            // The Play library keeps its install listeners in a static registry. Under Robolectric
            // the splash screen (and the screens of earlier tests) are never paused, so they would
            // still be in it and recreate themselves too: it is emptied, and the main screen,
            // paused and resumed, registers again alone.
            val registry = ReflectionHelpers.getStaticField<Any>(Class.forName("com.google.android.play.core.splitinstall.zzx"), "zzc")
            listOf("zzb", "zzf").forEach { ReflectionHelpers.getField<MutableSet<*>>(registry, it).clear() }
            controller.pause().resume()
            val settings = Screens.openSettings(main)

            Screens.choose(settings, "PREF_LANGUAGE", "Spanish")
            // Choosing a language first shows a confirmation whose text is the string named
            // dark_mode_message.
            assertEquals(main.getString(R.string.dark_mode_message), Screens.dialogMessage())
            Screens.press(DialogInterface.BUTTON_POSITIVE)
            idle(250, 4)

            assertEquals("es", prefs.localeString)
            val recreated: Activity = controller.get()
            assertNotSame(main, recreated)
            // Reads the locale of the recreated activity's own resources, not only the stored
            // preference.
            assertEquals("es", recreated.resources.configuration.locales[0].language)
        } finally {
            // Puts back the default locale saved at the start, because installing a language
            // changes it for the whole JVM.
            Locale.setDefault(locale)
        }
    }
}

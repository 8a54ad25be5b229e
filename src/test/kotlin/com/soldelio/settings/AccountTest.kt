package com.soldelio.settings

import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import com.google.firebase.auth.FirebaseAuth
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.stubserver.ApiServer
import com.soldelio.ui.SettingsFragment
import com.soldelio.ui.WelcomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        Starter.startBackends()
    }

    @After
    fun stop() {
        ApiServer.stop()
    }

    private fun summary(settings: SettingsFragment, key: String) =
        settings.findPreference<androidx.preference.Preference>(key)!!.summary?.toString()

    private fun type(id: Int, text: String) {
        ShadowDialog.getLatestDialog().findViewById<EditText>(id).setText(text)
    }

    @Test
    fun theNameIsChangedOnTheAccountAndShownBlankNamesAreRefused() {
        val settings = Screens.openSettings(Screens.launchSignedIn(null))

        Screens.tapPreference(settings, "PREF_USER_PROFILE_USERNAME")
        type(R.id.username_input, "   ")
        Screens.press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(app.getString(R.string.error_empty_username), ShadowToast.getTextOfLatestToast())
        assertEquals("Demo User", FirebaseAuth.getInstance().currentUser!!.displayName)

        type(R.id.username_input, "Ana Pérez")
        Screens.press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("Ana Pérez", FirebaseAuth.getInstance().currentUser!!.displayName)
        assertEquals(app.getString(R.string.username_success), ShadowToast.getTextOfLatestToast())
        assertEquals("Ana Pérez", summary(settings, "PREF_USER_PROFILE_USERNAME"))
    }

    @Test
    fun aNewEmailIsSavedAsUnverifiedAndABadOneIsRefused() {
        val settings = Screens.openSettings(Screens.launchSignedIn(null))
        assertEquals(app.getString(R.string.verified), summary(settings, "PREF_USER_PROFILE_EMAIL_STATUS"))

        Screens.tapPreference(settings, "PREF_USER_PROFILE_EMAIL")
        type(R.id.email_input, "ana@example")
        Screens.press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(app.getString(R.string.problem_update_email), ShadowToast.getTextOfLatestToast())
        assertEquals("demo@example.org", FirebaseAuth.getInstance().currentUser!!.email)

        type(R.id.email_input, "ana@example.org")
        Screens.press(DialogInterface.BUTTON_POSITIVE)
        val user = FirebaseAuth.getInstance().currentUser!!
        assertEquals("ana@example.org", user.email)
        assertEquals(false, user.isEmailVerified)
        assertEquals("ana@example.org", summary(settings, "PREF_USER_PROFILE_EMAIL"))
        assertEquals(app.getString(R.string.unverified), summary(settings, "PREF_USER_PROFILE_EMAIL_STATUS"))
    }

    @Test
    fun signingOutLeadsToTheWelcomeScreen() {
        val settings = Screens.openSettings(Screens.launchSignedIn(null))
        shadowOf(app).clearNextStartedActivities()

        Screens.tapPreference(settings, "logout")
        Screens.press(DialogInterface.BUTTON_POSITIVE)
        Screens.idle(250, 4)

        assertNull(FirebaseAuth.getInstance().currentUser)
        val welcome = shadowOf(app).nextStartedActivity
        assertEquals(WelcomeActivity::class.java.name, welcome.component?.className)
        assertTrue(welcome.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun deletingTheAccountTakesTwoConfirmationsAndSignsOut() {
        val settings = Screens.openSettings(Screens.launchSignedIn(null))
        shadowOf(app).clearNextStartedActivities()

        Screens.tapPreference(settings, "delete_account")
        Screens.press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(app.getString(R.string.delete_account_second_message), Screens.dialogMessage())
        assertEquals("demo-user", FirebaseAuth.getInstance().currentUser?.uid)
        Screens.press(DialogInterface.BUTTON_POSITIVE)
        Screens.idle(250, 4)

        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(app.getString(R.string.account_deleted), ShadowToast.getTextOfLatestToast())
        assertEquals(WelcomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}

/*
 * Exercises the account rows of Settings: changing the display name and the email of the signed-in
 * Firebase user, signing out, and deleting the account. Each test opens Settings through Screens,
 * taps a preference, and fills in or confirms the dialog it opens. It then checks the toast, the
 * current FirebaseAuth user and the preference summaries. Started activities are read from the
 * application's record, which confirm() clears first.
 */
package com.soldelio.settings

import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import com.google.firebase.auth.FirebaseAuth
import com.soldelio.AppTest
import com.soldelio.R
import com.soldelio.TestKit.idle
import com.soldelio.ui.SettingsFragment
import com.soldelio.ui.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class AccountTest : AppTest() {
    /**
     * A getter, so each use reads the application of the test being run.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Null when the preference has no summary, so a comparison with an expected text fails instead
     * of throwing.
     */
    private fun summary(settings: SettingsFragment, key: String) =
        settings.findPreference<androidx.preference.Preference>(key)!!.summary?.toString()

    /** Types [text] into the field [id] of the dialog on screen and confirms it. */
    private fun enter(id: Int, text: String) {
        // Works on the most recent dialog only, so the dialog the tap opened must be the latest
        // one when this runs.
        ShadowDialog.getLatestDialog().findViewById<EditText>(id).setText(text)
        Screens.press(DialogInterface.BUTTON_POSITIVE)
    }

    @Test
    fun theNameIsChangedOnTheAccountAndShownBlankNamesAreRefused() {
        val settings = Screens.openSettings()

        Screens.tapPreference(settings, "PREF_USER_PROFILE_USERNAME")
        // Spaces alone count as a blank name.
        enter(R.id.username_input, "   ")
        assertEquals(app.getString(R.string.error_empty_username), ShadowToast.getTextOfLatestToast())
        assertEquals("Demo User", FirebaseAuth.getInstance().currentUser!!.displayName)

        enter(R.id.username_input, "Ana Pérez")
        assertEquals("Ana Pérez", FirebaseAuth.getInstance().currentUser!!.displayName)
        assertEquals(app.getString(R.string.username_success), ShadowToast.getTextOfLatestToast())
        assertEquals("Ana Pérez", summary(settings, "PREF_USER_PROFILE_USERNAME"))
    }

    @Test
    fun aNewEmailIsSavedAsUnverifiedAndABadOneIsRefused() {
        val settings = Screens.openSettings()
        assertEquals(app.getString(R.string.verified), summary(settings, "PREF_USER_PROFILE_EMAIL_STATUS"))

        Screens.tapPreference(settings, "PREF_USER_PROFILE_EMAIL")
        // An address with no dot after the @ is refused and leaves the account's email as it was.
        enter(R.id.email_input, "ana@example")
        assertEquals(app.getString(R.string.problem_update_email), ShadowToast.getTextOfLatestToast())
        assertEquals("demo@example.org", FirebaseAuth.getInstance().currentUser!!.email)

        enter(R.id.email_input, "ana@example.org")
        val user = FirebaseAuth.getInstance().currentUser!!
        assertEquals("ana@example.org", user.email)
        // A changed email is not yet verified, and the status row follows the user's flag.
        assertEquals(false, user.isEmailVerified)
        assertEquals("ana@example.org", summary(settings, "PREF_USER_PROFILE_EMAIL"))
        assertEquals(app.getString(R.string.unverified), summary(settings, "PREF_USER_PROFILE_EMAIL_STATUS"))
    }

    /** Taps the Settings row [key] and confirms its dialog. */
    private fun confirm(key: String) {
        val settings = Screens.openSettings()
        // Clearing the record first means the next started activity a test reads is one this
        // action caused.
        shadowOf(app).clearNextStartedActivities()
        Screens.tapPreference(settings, key)
        Screens.press(DialogInterface.BUTTON_POSITIVE)
    }

    @Test
    fun signingOutLeadsToTheWelcomeScreen() {
        confirm("logout")
        idle(250, 4)

        assertNull(FirebaseAuth.getInstance().currentUser)
        val welcome = shadowOf(app).nextStartedActivity
        assertEquals(WelcomeActivity::class.java.name, welcome.component?.className)
        // The clear-task flag removes the signed-in session's screens from the back stack.
        assertTrue(welcome.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun deletingTheAccountTakesTwoConfirmationsAndSignsOut() {
        confirm("delete_account")
        assertEquals(app.getString(R.string.delete_account_second_message), Screens.dialogMessage())
        // The account still exists between the two confirmations; only the second one deletes it.
        assertEquals("demo-user", FirebaseAuth.getInstance().currentUser?.uid)
        Screens.press(DialogInterface.BUTTON_POSITIVE)
        idle(250, 4)

        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(app.getString(R.string.account_deleted), ShadowToast.getTextOfLatestToast())
        assertEquals(WelcomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}

/*
 * Runs the app with no signed-in user and follows the welcome screen through sign-in. The sign-in
 * UI itself never runs: the test reads the outside intent that WelcomeActivity sent and answers it
 * with receiveResult. An accepted sign-in must lead to MainActivity and store login version 2,
 * while a cancel must send the user back to the splash. A stored login version of 1 must sign out
 * an existing user and start sign-in again.
 */
package com.soldelio.shell

import android.app.Activity
import android.content.Intent
import com.firebase.ui.auth.AuthUI
import com.google.firebase.auth.FirebaseAuth
import com.soldelio.AppTest
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.TestKit.waitFor
import com.soldelio.lib.LzPreferences
import com.soldelio.ui.MainActivity
import com.soldelio.ui.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

class SignInTest : AppTest(signedIn = false) {

    @Test
    fun theWelcomeIsSpokenAndSigningInGoesOnToMain() {
        val welcome = Starter.launch()
        assertTrue("ended on ${welcome.javaClass.name}", welcome is WelcomeActivity)
        // The welcome screen must have asked for sign-in as soon as it opened.
        assertEquals(AuthUI.ACTION_SIGN_IN, Starter.lastOutsideIntent?.action)
        val welcomeText = welcome.getString(R.string.welcome_text_content)
        waitFor("the welcome to be spoken") {
            shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).spokenTextList.contains(welcomeText)
        }

        // The user is signed in before the result is delivered, so the welcome screen finds a
        // current user when it handles RESULT_OK.
        FirebaseAuth.signIn("new-user", "New User", "new@example.org", true)
        shadowOf(welcome).receiveResult(Starter.lastOutsideIntent, Activity.RESULT_OK, Intent())
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val screen = Starter.follow(next)

        assertTrue("ended on ${screen.javaClass.name}", screen is MainActivity)
        assertTrue(welcome.isFinishing)
        // Version 2 is what a completed sign-in stores here. The third test uses 1 as the older
        // scheme.
        assertEquals(2, LzPreferences(screen).accountLoginVersion)
    }

    @Test
    fun backingOutOfSignInReturnsToTheSplash() {
        val welcome = Starter.launch()
        // Backing out of sign-in arrives as RESULT_CANCELED with a null data intent.
        shadowOf(welcome).receiveResult(Starter.lastOutsideIntent, Activity.RESULT_CANCELED, null)
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

        assertEquals("com.soldelio.ui.SplashActivity", next.component?.className)
        assertTrue(welcome.isFinishing)
    }

    @Test
    fun aSessionFromAnOlderLoginSchemeIsSignedOutAndAskedToSignInAgain() {
        FirebaseAuth.signIn("demo-user", "Demo User", "demo@example.org", true)
        val app = RuntimeEnvironment.getApplication()
        LzPreferences(app).accountLoginVersion = 1
        // WelcomeActivity is built directly rather than through Starter, so only its own check of
        // the stored login version runs.
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()

        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(AuthUI.ACTION_SIGN_IN, shadowOf(app).nextStartedActivity?.action)
    }
}

/*
 * Runs the sign-in screen: on a fresh start it may sign out a user whose stored login version
 * differs, warns about very large font scaling, then either returns to SplashActivity when a user
 * is already signed in or launches the FirebaseUI picker. While the picker is shown, a TTSLibrary
 * built from shared preferences speaks a welcome text once its init event fires. onActivityResult
 * stops that speech, records the login version, messaging id and analytics on success, and returns
 * to the splash screen on success or on selected failures.
 */
package com.soldelio.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.firebase.ui.auth.AuthMethodPickerLayout
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.ErrorCodes
import com.firebase.ui.auth.IdpResponse
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.soldelio.R
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.MyFirebaseMessagingService
import com.soldelio.lib.StyleUtils
import com.soldelio.lib.exploration.ExplorationService
import com.soldelio.lib.exploration.TTSLibraryBuilder
import com.soldelio.lib.tts.TTSLibrary
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo

class WelcomeActivity : AppCompatActivity() {
  
  private var mAuth : FirebaseAuth? = null
  /**
   * Restored from saved state in onCreate; when true, preSignIn is skipped so a recreated activity
   * does not start a second sign-in flow.
   */
  private var firebaseUICalled = false
  private var tts : TTSLibrary? = null
  /**
   * Holds the subscription to the TTS ready event and is disposed in onDestroy, so the callback
   * stops with the activity.
   */
  private val ttsDisposable = CompositeDisposable()

  companion object {
    private const val RC_FIREBASE_UI: Int = 1
    // A signed-in user whose stored accountLoginVersion differs from this value is signed out in
    // preSignIn; onAuthenticated stores it after a successful login.
    private const val ACCOUNT_LOGIN_VERSION = 2
    private const val FIREBASE_UI_CALLED = "firebaseuicalled"
  }
  
  override fun onCreate(savedInstanceState: Bundle?) {
    // The theme is set before super.onCreate so it applies to the views the activity creates.
    setAppTheme()

    super.onCreate(savedInstanceState)
    mAuth = FirebaseAuth.getInstance()

    if (savedInstanceState != null && savedInstanceState.containsKey(FIREBASE_UI_CALLED)) {
      firebaseUICalled = savedInstanceState.getBoolean(FIREBASE_UI_CALLED)
    }

    if (!firebaseUICalled) {
      preSignIn()
    }
  }

  override fun onDestroy() {
    ttsDisposable.dispose()
    ttsDisposable.clear()
    super.onDestroy()
  }

  override fun onSaveInstanceState(outState: Bundle) {
      super.onSaveInstanceState(outState)
      // Stores true on every save, so any recreation of this activity from saved state skips
      // preSignIn.
      outState.putBoolean(FIREBASE_UI_CALLED, true)
  }
  
  private fun preSignIn() {
    val auth = mAuth?.currentUser
    val prefs = LzPreferences(this)

    if (prefs.accountLoginVersion != ACCOUNT_LOGIN_VERSION && auth != null) {
      // Account login version changed
      mAuth?.signOut()
    }
    val fontSize = resources.configuration.fontScale
    // fontScale is the text size multiplier, e.g. 2.0 is twice normal size; at 2.0 or above,
    // sign-in waits until the dialog's button is pressed.
    if (fontSize >= 2.0) {
      AlertDialog.Builder(this)
        .setTitle(R.string.warning)
        .setMessage(R.string.font_size_warning)
        .setPositiveButton(R.string.btn_continue) {
          dialogInterface, _ ->
          dialogInterface.dismiss()
          attemptSignIn() // Call only after font size warning is dismissed
        }.show()
    } else {
      attemptSignIn()
    }
  }
  
  private fun attemptSignIn() {
    val auth = mAuth?.currentUser
    val prefs = LzPreferences(this)
    
    if (auth != null) {
      // Already signed in
      prefs.firstTimeOpened = false
      backToSplash()
    } else {
      // Not signed in
      val styleUtils = StyleUtils(this)
      val customAuthPickerLayout = AuthMethodPickerLayout.Builder(
        R.layout.auth_method_picker_custom_layout
      )
        .setEmailButtonId(R.id.fui_sign_in_with_email)
        .setGoogleButtonId(R.id.fui_sign_in_with_google)
        .setFacebookButtonId(R.id.fui_sign_in_with_facebook)
        .setTosAndPrivacyPolicyId(R.id.main_tos_and_pp)
        .build()
      
      // Create and launch sign-in intent
      val intent = AuthUI.getInstance().createSignInIntentBuilder()
        .setAuthMethodPickerLayout(customAuthPickerLayout)
        .setAvailableProviders(listOf(
          AuthUI.IdpConfig.EmailBuilder().build(),
          AuthUI.IdpConfig.GoogleBuilder().build(),
          AuthUI.IdpConfig.FacebookBuilder().build()
        ))
        .setTheme(styleUtils.getLoginTheme())
        .setTosAndPrivacyPolicyUrls(getString(R.string.url_tos), getString(R.string.url_tos))
        .setIsSmartLockEnabled(false)
        .build()

      // The picker is launched first; the welcome speech below runs alongside it and is shut down
      // in onActivityResult.
      startActivityForResult(intent, RC_FIREBASE_UI)

      // Announcements
      val builder = TTSLibraryBuilder()
      tts = builder.loadFromSharedPreferences(this).build(this)
      tts?.init(this)

      tts?.ttsInitReadyEvent?.subscribe {
        this.onTtsInitReady()
      }?.addTo(ttsDisposable)

      // Log open login
      if (prefs.firstTimeOpened) {
        FirebaseAnalytics.getInstance(this).logEvent("open_login", null)
      }
    }
  }

  private fun setAppTheme() {
    val styleUtils = StyleUtils(this)
    setTheme(styleUtils.getAppTheme())
  }
  
  private fun backToSplash() {
    val i = Intent(this, SplashActivity::class.java)
    // CLEAR_TOP with SINGLE_TOP reuses an existing SplashActivity in the task and removes
    // activities above it instead of stacking a new instance.
    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    startActivity(i)
    finish()
  }
  
  private fun onAuthenticated() {
    val auth = FirebaseAuth.getInstance().currentUser
    val prefs = LzPreferences(this)

    // Save messaging id in Firebase
    if (auth != null && prefs.messagingId != null) {
      MyFirebaseMessagingService.saveIdInFirebase(auth.uid,prefs.messagingId!!)
  
      // Save id in crashlytics
      FirebaseCrashlytics.getInstance().setUserId(auth.uid)
    }
    
    // Save account login version in prefs
    prefs.accountLoginVersion = ACCOUNT_LOGIN_VERSION
    
    // Log account creation
    if (prefs.firstTimeOpened) {
      FirebaseAnalytics.getInstance(this).logEvent("user_logged_in_first_time", null)

      // Opened at least one time
      prefs.firstTimeOpened = false
    }

    backToSplash()
  }
  
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    
    // Speech stops whatever the result; clearing tts also makes a late ready event return early in
    // onTtsInitReady.
    tts?.shutdown()
    tts = null
    
    if (requestCode == RC_FIREBASE_UI) {
      val response = IdpResponse.fromResultIntent(data)
      
      if (resultCode == Activity.RESULT_OK && FirebaseAuth.getInstance().currentUser != null) {
        onAuthenticated()
      } else {
        // A null response returns to the splash screen like a failure.
        if (response == null) {
          backToSplash()
          return
        }

        val error = response.error
        if (error != null) {
          if (error.errorCode == ErrorCodes.NO_NETWORK) {
            backToSplash()
            return
          }
        }
        
        // Any other outcome, such as a different error code or no error at all, leaves this
        // activity open.
        if (response.error?.errorCode == ErrorCodes.UNKNOWN_ERROR) {
          backToSplash()
        }
      }
    }
  }

  fun onTtsInitReady() {
    if (tts == null) {
      return
    }

    val text = getString(R.string.welcome_text_content)

    // The second argument passes whether ExplorationService is running; what it changes is decided
    // inside speakMe.
    tts?.speakMe(text, ExplorationService.isExplorationRunning())
  }
}

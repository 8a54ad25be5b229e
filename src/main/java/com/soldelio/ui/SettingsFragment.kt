/*
 * Builds the app's settings screen from the preferences XML and keeps its summaries, dialogs and
 * debug-only entries in line with stored values, the signed-in user and that user's role.
 * onCreatePreferencesFix inflates the screen and attaches click and change listeners, and runs one
 * TextToSpeech callback that fills the language picker from a remote config list.
 * onVisibleAndResumed registers this fragment for shared-preference changes, subscribes to the
 * user's role in the realtime database, and watches the country assistance config to show a wallet
 * balance. onInvisibleOrPaused undoes those registrations, so the two calls must stay paired.
 * Logout waits on the promise from stopping tracking before it signs out and opens the welcome
 * screen.
 */
package com.soldelio.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceGroup
import durdinapps.rxfirebase2.RxFirebaseDatabase
import com.fasterxml.jackson.core.type.TypeReference
import com.firebase.ui.auth.AuthUI
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.soldelio.R
import com.soldelio.data.AllowedCountriesVideoCallViewModel
import com.soldelio.data.AssistanceConfigCountry
import com.soldelio.data.CurrentCountryViewModel
import com.soldelio.data.PreferencesViewModel
import com.soldelio.data.roles.Role
import com.soldelio.lib.FirebaseLoggingHelper
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.MyFirebaseMessagingService
import com.soldelio.lib.exploration.ExplorationService
import com.soldelio.lib.parsing.LzObjectMapper
import com.soldelio.ui.beaconslogs.BeaconsLogsFragment
import com.soldelio.ui.functionalitycheck.FunctionalityCheckActivity
import io.reactivex.rxjava3.disposables.Disposable
import java.io.IOException
import java.text.Normalizer
import java.util.Locale
import org.jdeferred2.Promise
import timber.log.Timber

/**
 * Acts as its own SharedPreferences change listener, so a summary refreshes whenever a shown key
 * is written; it is registered in onVisibleAndResumed and unregistered in onInvisibleOrPaused.
 */
class SettingsFragment : BasePreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Both fields are set only inside the country-config observer in onVisibleAndResumed. They
     * stay null until a config entry for the current country arrives, and onInvisibleOrPaused
     * removes the listener only when it is non-null.
     */
    var moneyListener: ValueEventListener? = null
    var moneyQuery: Query? = null

    /**
     * Turns the Firebase email-verified flag into the localized label shown as the email status
     * summary.
     */
    enum class EmailStatus {
        VERIFIED,
        UNVERIFIED;

        /**
         * This overloads toString instead of overriding it. The context must be non-null, because
         * the !! throws once the fragment has no context.
         */
        fun toString(context: Context?): String {
            return when (this) {
                VERIFIED -> context!!.getString(R.string.verified)
                UNVERIFIED -> context!!.getString(R.string.unverified)
            }
        }
    }

    /**
     * Held so that onDestroy can notify an open dialog that its parent is going away. The dialog's
     * completion callback clears it after running logout.
     */
    private var deleteDialog: DeleteAccountDialogFragment? = null

    /**
     * Needs a signed-in user, since currentUser!! throws when nobody is signed in. The callback
     * given to the dialog runs logout, which ends on the welcome screen.
     */
    private fun deleteLzAccountPrompt(){
        val user = FirebaseAuth.getInstance().currentUser!!
        deleteDialog = DeleteAccountDialogFragment.show(childFragmentManager, user){
            logout()
            deleteDialog = null
        }
    }

    /**
     * Walks the preference tree recursively. Groups are descended child by child, and leaves get
     * their summary from updatePrefSummary. The login and contact summaries are set again on every
     * recursive call, before the type check.
     */
    private fun initSummary(p: Preference) {

        val preferenceLogin = findPreference<Preference>("login")
        preferenceLogin?.setSummary(R.string.login_summary)

        val preferenceContact = findPreference<Preference>("contact")
        preferenceContact?.setSummary(R.string.contact_summary)

        if (p is PreferenceGroup) {
            for (i in 0 until p.preferenceCount) {
                val ppref = p.getPreference(i)
                initSummary(ppref)
            }
        } else {
            updatePrefSummary(p)
        }

    }

    /**
     * Called after the email address changes, so the status reads unverified until the profile
     * summaries are next filled from the user object.
     */
    private fun resetEmailVerification(){
        val emailStatusPref = findPreference<AccessiblePreference>("PREF_USER_PROFILE_EMAIL_STATUS")
        emailStatusPref?.setSummary(EmailStatus.UNVERIFIED.toString(context))
    }
    /**
     * Shows activated or deactivated according to the stored send-location-and-alert flag. It runs
     * on every visible-and-resumed pass, so a change made in the scooter dialog appears when the
     * screen comes back.
     */
    private fun setScooterAlertIsActivated(context: Context){
        val lzPrefs = LzPreferences(context)
        val pref = findPreference<AccessiblePreference>("PREF_SEND_USER_LOCATION")
        pref?.summary =
            if (lzPrefs.getSendLocationAndAlert()) getString(R.string.activated)
            else getString(R.string.deactivated)


    }

    /**
     * Fills the username, email and verification summaries from the given user. The verification
     * label comes from isEmailVerified as read right after reload() is started.
     */
    private fun setUserProfilePreferencesData(user: FirebaseUser) {
        user.reload()
        val usernamePref = findPreference<AccessiblePreference>("PREF_USER_PROFILE_USERNAME")
        usernamePref?.setSummary(user.displayName)
        val userEmailPref = findPreference<AccessiblePreference>("PREF_USER_PROFILE_EMAIL")
        userEmailPref?.setSummary(user.email)
        val emailStatusPref = findPreference<AccessiblePreference>("PREF_USER_PROFILE_EMAIL_STATUS")
        emailStatusPref?.setSummary(if (user.isEmailVerified) EmailStatus.VERIFIED.toString(context) else EmailStatus.UNVERIFIED.toString(context))
    }

    /**
     * Only the positive button calls logout. Cancel just dismisses the dialog.
     */
    private fun showLogoutPrompt() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.prefs_logout_dialog_title)
            .setMessage(R.string.prefs_logout_dialog_message)
            .setPositiveButton(R.string.logout) { _: DialogInterface, _: Int -> logout() }
            .setNegativeButton(R.string.btn_cancel) { di: DialogInterface, _: Int -> di.dismiss() }
            .show()
    }

    /**
     * Clears the tracked vehicle and place on the host when it is a BaseLzActivity. It returns the
     * place-clearing promise chained with pausing announcements. It returns null when there is no
     * such activity or setTrackedPlace gives no promise. Callers that need ordering wait on the
     * returned promise.
     */
    private fun stopExplorationAndTracking(): Promise<*, *, *>? {
        (activity as? BaseLzActivity)?.setTrackedVehicle(null)
        val baseActivity = activity as? BaseLzActivity

        var p: Promise<*, *, *>? = null
        if (baseActivity != null) {
            p = baseActivity.setTrackedPlace(null)
            if (p != null) {
                // activity is read again when the callback runs, and the safe cast skips pausing
                // if the fragment has no activity by then.
                p = p.then {

                    (activity as? BaseLzActivity)?.pauseAnnouncements()
                }
            }
        }
        return p
    }

    override val resumed: Boolean
        get() = isResumed

    override val visibleHint: Boolean
        get() = userVisibleHint

    /**
     * Sign-out runs only after the tracking promise is done. If stopExplorationAndTracking returns
     * null, this method neither signs out nor navigates. The local cleanup further down runs right
     * away in either case and does not wait for the promise.
     */
    fun logout() {
        // Sequence of events:
        // set place to null so that system stops tracking and doesn't receive any more beacons
        val p = stopExplorationAndTracking()
        p?.done {
            // The activity is re-read inside the callback. If it is null at that point, sign-out
            // and navigation are skipped.
            val activity = activity
            if (activity != null) {
                AuthUI.getInstance()
                        .signOut(activity)
                        .addOnCompleteListener {
                            val i = Intent(activity, WelcomeActivity::class.java)
                            // NEW_TASK together with CLEAR_TASK drops the existing task, so back
                            // cannot return to the signed-in screens after the welcome activity
                            // starts.
                            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            startActivity(i)
                        }
            }
        }
        // Runs synchronously just after the promise is set up. It removes tray notifications,
        // resets the exploration-start time to 0 and clears the stored session token, all only
        // when a context is still attached.
        val context = context
        if (context != null) {
            MyFirebaseMessagingService.removeAllSystemTrayNotifications(context)
            val prefs = LzPreferences(context)
            prefs.setLastTimeExplorationFragmentStarted(0)
            // Sets the firebase token to null
            prefs.setFirebaseSessionToken(null)



        }
    }

    /**
     * The shared preferences name must be set before setPreferencesFromResource, so that the
     * inflated preferences read and write the PREFERENCES_USER file. The rest of the method wires
     * listeners. initSummary runs last, after the debug-only items are hidden, so every leaf
     * starts with a summary.
     */
    override fun onCreatePreferencesFix(savedInstanceState: Bundle?, rootKey: String?) {
        setTitle(R.string.settings)
        setExplorationFeatures(1, false)
        preferenceManager.sharedPreferencesName = "PREFERENCES_USER"
        // Load the preferences from an XML resource
        setPreferencesFromResource(R.xml.preferences, rootKey)

        // On click listener for "user_profile"
        val userProfilePref = findPreference<Preference>("PREF_USER_PROFILE_USERNAME")
        // The dialog's callback refreshes the profile summaries from the current user once the
        // name is set. If nobody is signed in by then, nothing is refreshed.
        userProfilePref?.setOnPreferenceClickListener {

            val dialog = SetUsernameDialogFragment.makeInstance {
                val user = FirebaseAuth.getInstance().currentUser
                if (user != null) {

                    setUserProfilePreferencesData(user)
                }
            }

            // The tag check prevents a double tap from adding a second dialog. If a fragment with
            // this tag exists, takeIf yields null and the whole chain is skipped. Returning true
            // marks the click as handled.
            childFragmentManager.takeIf { it.findFragmentByTag("SetUsernameDialog") == null }
                ?.beginTransaction()
                ?.add(dialog, "SetUsernameDialog")
                ?.show(dialog)
                ?.commit()
            true
        }

        val userEmailPref = findPreference<Preference>("PREF_USER_PROFILE_EMAIL")
        userEmailPref?.setOnPreferenceClickListener {
            val dialog = SetUserEmailDialogFragment.makeInstance {
                val user = FirebaseAuth.getInstance().currentUser
                if (user != null) {
                    setUserProfilePreferencesData(user)
                    resetEmailVerification()
                }
            }

            // Same tag guard as the username dialog. After an email change, the callback also
            // forces the status summary to unverified.
            childFragmentManager.takeIf { it.findFragmentByTag("SetEmailDialog") == null }
                ?.beginTransaction()
                ?.add(dialog, "SetEmailDialog")
                ?.show(dialog)
                ?.commit()
            true
        }

        val userEmailVerifiedStatusPref = findPreference<Preference>("PREF_USER_PROFILE_EMAIL_STATUS")
        // The unverified-email dialog appears only when the user object reports the address as not
        // verified. A click by a verified user, or with nobody signed in, does nothing but still
        // counts as handled.
        userEmailVerifiedStatusPref?.setOnPreferenceClickListener {


            val user = FirebaseAuth.getInstance().currentUser
            if (user != null) {
                user.reload()
                if (!user.isEmailVerified){
                    UnverifiedEmailDialog.makeInstance()
                        .show(childFragmentManager, UnverifiedEmailDialog.TAG)

                }
            }



            true
        }

        // On click listener for "tutorial"
        findPreference<Preference>("tutorial")?.setOnPreferenceClickListener {
            // The running check is made before tracking is stopped, and when true it sets
            // INTENT_START_EXPLORATION_ON_CLOSE on the intent. The promise from
            // stopExplorationAndTracking is not waited on before the tutorial starts.
            val helper = FirebaseLoggingHelper(requireContext())
            helper.startTutorial()
            val i = Intent(context, TutorialActivity::class.java)
            if (ExplorationService.isExplorationRunning()) {
                i.putExtra(TutorialActivity.INTENT_START_EXPLORATION_ON_CLOSE, true)
            }
            stopExplorationAndTracking()
            startActivity(i)
            true
        }

        // On click listener for "logout"
        findPreference<Preference>("logout")?.setOnPreferenceClickListener {
            // The logout event is logged before the prompt, so it is recorded even when the user
            // then cancels.
            val helper = FirebaseLoggingHelper(requireContext())
            helper.logLogout()
            showLogoutPrompt()
            true
        }
        // On click listener for "share_app"
        findPreference<Preference>("share_app")?.setOnPreferenceClickListener {

            // The shared text is the localized message, a blank line, the link and a trailing
            // blank line, and the chooser has an empty title. Any exception, including one from
            // logging, is swallowed, and the click still returns true.
            try {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "GuideApp")
                var shareMessage = getString(R.string.share_app_message)
                shareMessage = "$shareMessage\n\n"

                shareMessage = "${shareMessage}https://share.example/app \n\n"
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
                startActivity(Intent.createChooser(shareIntent, ""))
                val helper = FirebaseLoggingHelper(requireContext())
                helper.logShareApp()
            } catch (e: Exception) {

            }

            true
        }

        // On click listener for "soldelio_web" link
        findPreference<Preference>("soldelio_web")?.setOnPreferenceClickListener {
            // Returning false lets the preference go on to launch its own intent, if the XML gives
            // it one, after the visit is logged. The terms entry and the store entry below work
            // the same way.
            val helper = FirebaseLoggingHelper(requireContext())
            helper.logVisitSite()
            false
        }
        // On click listener for "soldelio_tos" link
        findPreference<Preference>("soldelio_tos")?.setOnPreferenceClickListener {
            val helper = FirebaseLoggingHelper(requireContext())
            helper.logVisitSite()
            false
        }

        // On click listener for "play_store"
        findPreference<Preference>("play_store")
                ?.setOnPreferenceClickListener {
                    val helper = FirebaseLoggingHelper(requireContext())
                    helper.logOpenMarket()
                    false
                }

        // Set preference change for tts engine
        findPreference<Preference>("PREF_TTS_ENGINE")?.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _: Preference, o ->
                    val ttsEnginePref = findPreference<TTSEnginePreference>("PREF_TTS_ENGINE")
                            ?: return@OnPreferenceChangeListener true
                    // Set the preference both as the human display name (the title of the preference)
                    // and as the package name.
                    LzPreferences(requireContext())
                            .setTTSEngineName(
                                    ttsEnginePref.getNameForTTSEnginePackage(o.toString()))
                    // The new value o is the engine package. Both the display name looked up for
                    // that package and the package itself are stored. init is then called on the
                    // preference, and returning true lets the preference keep the value. If the
                    // preference can't be found, the change is accepted without storing anything.
                    LzPreferences(requireContext())
                            .setTTSEnginePackageName(o.toString())
                    ttsEnginePref.init()
                    true
                }

        findPreference<Preference>("PREF_HIGH_SPEED_ANNOUCEMENT_MODE")
            ?.setOnPreferenceChangeListener(object : Preference.OnPreferenceChangeListener {
                // newValue is cast to String. For "relative" or "clock" the change is vetoed and a
                // warning is shown. Only OK stores the mode, sets the ListPreference value and
                // refreshes its summary. Any other value returns true and is accepted at once.
                override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {

                    val valueStr = newValue as String

                    if (listOf<String>("relative", "clock").contains(valueStr)) {
                        AlertDialog.Builder(requireContext())
                            .setTitle(R.string.warning)
                            .setMessage(R.string.high_speed_relative_mode_warning_dialog_message)
                            .setPositiveButton(R.string.button_ok_text) { dialogInterface: DialogInterface, _: Int ->
                                LzPreferences(requireContext())
                                    .setHighSpeedAnnouncementMode(valueStr)
                                (preference as ListPreference).value = valueStr
                                updatePrefSummary(preference)
                                dialogInterface.dismiss()
                            }
                            .setNegativeButton(R.string.btn_cancel) { dialogInterface: DialogInterface, _: Int -> dialogInterface.dismiss() }
                            .show()

                        // Returning false keeps the old value visible. Cancel leaves it unchanged,
                        // and OK writes the new one itself.
                        return false
                    } else {
                        return true
                    }

                }
            })

        // When the TTS engine is initialized, set the available languages
        tts = TextToSpeech(requireContext(), { status: Int ->
            if (status == TextToSpeech.SUCCESS) {
                var availableLangsStringList: List<String> = emptyList()
                val availableLangsStringListJSON =
                        FirebaseRemoteConfig.getInstance().getString("available_langs")
                // The remote value is a JSON array in which `` stands for double quotes, so they
                // are swapped back before Jackson parses it into a list of strings. If parsing
                // fails, the list stays empty and the language picker gets no entries.
                val availableLangsStringListJSONWithDoubleQuotes = availableLangsStringListJSON.replace("``", "\"")

                try {
                    availableLangsStringList = LzObjectMapper.getInstance().readValue(
                            availableLangsStringListJSONWithDoubleQuotes,
                            object : TypeReference<List<String>>() {})
                } catch (e: IOException) {
                    // Keep the empty list when the remote value can't be parsed
                }

                // Each code is split on "-". For example "pt-br" gives Locale("pt", "BR"), and a
                // code without a dash becomes a language-only locale. Any parts after the second
                // are ignored.
                val locales: List<Locale> = availableLangsStringList.map {
                    val s = it.split("-")
                    if (s.size > 1)
                        Locale(s[0], s[1].uppercase(Locale.getDefault()))
                    else Locale(it)

                }
                // A pair's code is language_country only when the locale's display country is
                // non-empty, and otherwise just the language. For example Locale("pt","BR") gives
                // ("pt_BR", "Portuguese - Brazil") on an English device. distinctBy keeps the
                // first pair for each code.
                val languageOptions: List<Pair<String, String>> = locales
                        .map {
                            val localeStringCode = if (it.displayCountry.isEmpty()) it.language else it.language + "_" + it.country
                            val localeStringName = if (it.displayCountry.isEmpty()) it.displayLanguage else it.displayLanguage + " - " + it.displayCountry
                            Pair(localeStringCode, localeStringName)
                        }
                        .distinctBy { it.first }
                        .sortedWith(
                                { o1, o2 ->
                                    val s1 = Normalizer.normalize(o1.second, Normalizer.Form.NFD)
                                            .replace("\\p{InCombiningDiacriticalMarks}+".toRegex(), "")
                                    // Both names are NFD-decomposed and stripped of combining
                                    // marks before comparing, so "Español" sorts as "Espanol"
                                    // among plain letters. The comparison is still case-sensitive.
                                    val s2 = Normalizer.normalize(o2.second, Normalizer.Form.NFD)
                                            .replace("\\p{InCombiningDiacriticalMarks}+".toRegex(), "")
                                    s1.compareTo(s2)
                                })

                // Names and values come from the same sorted list, so index i in one matches index
                // i in the other, which is the pairing ListPreference needs.
                val nameList = languageOptions.map { it.second }.toTypedArray()
                val valueList = languageOptions.map { it.first }.toTypedArray()
                val languagePreference = findPreference<ListPreference>("PREF_LANGUAGE")
                languagePreference?.entries = nameList
                languagePreference?.entryValues = valueList

                // Select the current saved value
                val currentLanguage = lzPreferences?.getLocaleString()

                // If the stored locale string is not among the values, indexOf returns -1, and the
                // preference keeps the value it was given before this callback ran.
                val position = valueList.indexOf(currentLanguage)
                if (position != -1) {
                    languagePreference?.setValueIndex(position)
                    languagePreference?.setSummary(nameList[position])
                }
            }
            // The TextToSpeech instance serves only to run this callback and is shut down whether
            // or not init succeeded. The engine is the stored package name, and the default engine
            // is used when that is null.
            tts?.shutdown()
        }, lzPreferences?.getTTSEnginePackageName())
        val languagePreference = findPreference<ListPreference>("PREF_LANGUAGE")
        // Set right away, before the TTS callback may have filled the entries. The callback later
        // also selects the matching index and summary.
        languagePreference?.value = lzPreferences?.getLocaleString()
        languagePreference?.setOnPreferenceChangeListener { preference, newValue ->
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.warning)
                .setMessage(R.string.dark_mode_message)
                .setPositiveButton(R.string.understood) { _: DialogInterface, _: Int ->
                    context?.let {
                        val localeAsString = newValue as String

                        // The value is split at "_". For example "pt_BR" gives language "pt" and
                        // the country argument "rBR" for the requested locale. The split-install
                        // request itself is started by the host activity.
                        val newLocale = if (localeAsString.contains("_")){
                            val (language, country) = localeAsString.split("_")
                            Locale(language, "r$country")

                        } else Locale(localeAsString)

                        val request = SplitInstallRequest
                                .newBuilder()
                                .addLanguage(newLocale)
                                .build()
                        (it as BaseLzActivity).startInstallRequest(request)
                    }
                }
                .setNegativeButton(R.string.cancel) { dialogInterface: DialogInterface, i: Int ->
                    dialogInterface.dismiss()
                }
                .setCancelable(false)
                .show()
            false // this false is to avoid updating the preference view with the new value

        }

        val versionPref = findPreference<Preference>("version")
        versionPref?.setOnPreferenceClickListener {
            // The counter starts at 5 and drops by one per click. On the fifth click it is 1, so
            // FunctionalityCheckActivity opens and the counter goes back to 5. The counter is a
            // field, so it lasts only as long as this fragment instance.
            if (clicksNeededToLaunch <= 1){
                startActivity(Intent(context, FunctionalityCheckActivity::class.java))
                clicksNeededToLaunch = 5
            } else {
                clicksNeededToLaunch--
            }
            true
        }
        // Kept in a field so the role subscription can show it later. It is hidden near the end of
        // this method.
        beaconLogsPreference = findPreference<Preference>("PREF_BEACONS_LOGS")

        beaconLogsPreference?.setOnPreferenceClickListener {
            openNewContentFragment(BeaconsLogsFragment())
            true
        }

        findPreference<Preference>("PREF_DARK_THEME")
            ?.setOnPreferenceChangeListener { preference: Preference, o ->
                val newThemeName = o as String

                // The preference doesn't save the value itself, because the listener returns
                // false. On confirm, the analytics user property is set, the theme is stored, the
                // list value is set and the activity is recreated. Because the dialog is not
                // cancelable, it can be closed only through its buttons.
                AlertDialog.Builder(requireContext())
                    .setTitle(R.string.warning)
                    .setMessage(R.string.dark_mode_message)
                    .setPositiveButton(R.string.understood) { dialogInterface: DialogInterface, _: Int ->
                        FirebaseAnalytics.getInstance(requireContext()).setUserProperty(
                            "appearance_mode",
                            newThemeName
                        )

                        LzPreferences(requireContext())
                            .setDarkModePreference(newThemeName)
                        (preference as ListPreference).value = newThemeName
                        // Recreate the activity so the new appearance is applied
                        activity?.recreate()
                        dialogInterface.dismiss()
                    }
                    .setNegativeButton(R.string.cancel) { dialogInterface: DialogInterface, _: Int -> dialogInterface.dismiss() }
                    .setCancelable(false)
                    .show()

                false
            }

        val deleteAccountPreference = findPreference<Preference>("delete_account")
        deleteAccountPreference?.setOnPreferenceClickListener {
            // The dialog's callback logs out and clears deleteDialog.
            deleteLzAccountPrompt()
            true
        }

        val scooterAlertPreferenceCategory = findPreference<PreferenceCategory>("sound_alert")
        val scooterSoundAlertPreference = findPreference<Preference>("PREF_SEND_USER_LOCATION")

        // The click listener is attached only if both preferences exist and the category is
        // visible at this moment. The click result is whatever ScooterAlertsDialogFragment.show
        // returns.
        if (scooterAlertPreferenceCategory != null && scooterAlertPreferenceCategory.isVisible && scooterSoundAlertPreference != null) {
            scooterSoundAlertPreference.setOnPreferenceClickListener {
                ScooterAlertsDialogFragment.show(childFragmentManager)
            }
        }


        // Debug param
        val preferenceCategory = preferenceScreen

        /////////////////////////////////////
        /// User debug ////
        /////////////////////////////////////
        debugPreference = findPreference("PREF_DEBUG_ENABLED")
        // Debug items start disabled and hidden, and the role subscription in onVisibleAndResumed
        // reveals them for roles with the debug option. These !! calls require both keys to exist
        // in the XML.
        debugPreference!!.isEnabled = false
        debugPreference!!.isVisible = false
        debugArcsPreference = findPreference("PREF_DEBUG_ARCS_ENABLED")
        debugArcsPreference!!.isVisible = false
        val automaticExplorationTurnOn = findPreference<Preference>("PREF_AUTOMATIC_EXPLORATION_TURN_ON")
        if (automaticExplorationTurnOn != null) {
            // Left enabled but hidden, so its stored value stays in effect while users can't see
            // it.
            automaticExplorationTurnOn.isEnabled = true
            automaticExplorationTurnOn.isVisible = false
        }
        beaconsListPreference = findPreference("PREF_DEBUG_BEACONS_LIST")
        beaconsListPreference?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _: Preference, o ->
            Timber.d("New value for beacons list: $o")
            // Stores the raw beacons string, then stops ExplorationService through the application
            // context, so the running service does not keep the old set.
            LzPreferences(requireContext()).setBeaconsRawSet(o as String)
            requireContext().applicationContext.stopService(Intent(requireContext().applicationContext, ExplorationService::class.java))
            true
        }
        beaconsListPreference?.isVisible = false

        beaconLogsPreference?.isVisible = false
        // Then init summaries of all those preferences that has editText type
        initSummary(preferenceCategory)
    }

    override fun onResetView() {
        // Scrolls the list back to the top whenever the base class resets the view.
        listView.scrollToPosition(0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The observer is bound to the view lifecycle, so it is added for each view and removed
        // with it. Every emission forces the measurement system to imperial and refreshes its
        // summary, and the emitted value itself is ignored.
        preferencesViewModel.refreshMeasureToImperial.observe(viewLifecycleOwner, Observer {

            val measurementSystemPref = findPreference<ListPreference>(
                "PREF_MEASUREMENT_SYSTEM")

            measurementSystemPref?.value = "imperial"

            measurementSystemPref?.let { updatePrefSummary(it) }
        })
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Clicks on the version entry still needed to open the functionality check. It counts down
     * from 5, as traced in the version listener.
     */
    private var clicksNeededToLaunch = 5

    /**
     * A list preference shows the label of its chosen entry. A preferencex EditTextPreference
     * shows its text, or six asterisks when its title contains "password" in any case. For
     * example, a title "Wi-Fi Password" is masked. Any other preference type keeps its summary
     * unchanged.
     */
    private fun updatePrefSummary(p: Preference) {
        if (p is ListPreference) {
            p.setSummary(p.getEntry())
        }

        if (p is com.takisoft.preferencex.EditTextPreference) {
            val isPassword = p.getTitle().toString().lowercase(Locale.US).contains("password")
            if (isPassword) {
                p.setSummary("******")
            } else {
                p.setSummary(p.getText())
            }
        }
    }

    override fun onDestroy() {
        // Notifies an open delete dialog before dropping the reference, so its callback doesn't
        // refer back to a destroyed parent.
        deleteDialog?.onDestroyParent()
        deleteDialog = null
        super.onDestroy()
    }

    override fun onInvisibleOrPaused() {
        // Undoes onVisibleAndResumed. It unregisters this fragment as a prefs listener, removes
        // the database listeners, drops the country-config observers and disposes the role
        // subscription. removeObservers by owner also removes any other observer this view
        // lifecycle owner put on that LiveData.
        super.onInvisibleOrPaused()
        // unregister the preference change listener
        val sp = preferenceScreen.sharedPreferences
        sp?.unregisterOnSharedPreferenceChangeListener(this)
        if (listener != null){
            soldelioRoleQuery?.removeEventListener(listener!!)
        }
        if (moneyListener != null) {
            moneyQuery?.removeEventListener(moneyListener!!)
        }
        allowedCountriesVideoCallViewModel.countriesAssistanceConfig.removeObservers(viewLifecycleOwner)
        userRoleDisposable?.dispose()
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, s: String?) {
        // The changed key is also used as the preference key, so only keys shown on this screen
        // refresh a summary and log an event. A null key, which newer platforms send after
        // clear(), is ignored.
        if (s != null) {
            val updatedPref = findPreference<Preference>(s)
            // Set summary to be the user-description for the selected value
            if (updatedPref != null) {
                updatePrefSummary(updatedPref)
                context?.let {
                    val helper = FirebaseLoggingHelper(it)
                    helper.logPreferenceChanged()
                }

            }
        }
    }

    /**
     * Points at this user's role node and is reassigned on every visible pass.
     */
    private var soldelioRoleQuery: Query? = null
    private var listener: ValueEventListener? = null

    /**
     * Always registers the change listener, re-inits the TTS preference and refreshes the scooter
     * summary. The scooter category shows only when the host activity enables it, and it stays
     * hidden when there is no activity. The role and country subscriptions are set up only when a
     * user is signed in.
     */
    override fun onVisibleAndResumed() {
        super.onVisibleAndResumed()
        val sp = preferenceScreen.sharedPreferences
        sp?.registerOnSharedPreferenceChangeListener(this)
        val ttsEnginePref = findPreference<TTSEnginePreference>("PREF_TTS_ENGINE")
        ttsEnginePref?.init()
        val scooterAlertPreferenceCategory = findPreference<PreferenceCategory>("sound_alert")
        scooterAlertPreferenceCategory?.isVisible = (lzActivity?.showScooterFeature ?: false)
        setScooterAlertIsActivated(requireContext())

        // Set user profile data
        val user = FirebaseAuth.getInstance().currentUser
        if (user != null) {


            setUserProfilePreferencesData(user)
            // Make sure current user has debug access
            val userId = user.uid
            soldelioRoleQuery = FirebaseDatabase.getInstance().getReference("userRoles/$userId/soldelio/role")

            // Load the user's role
            userRoleDisposable?.dispose()
            // The previous subscription is disposed just before, so repeated resumes keep one live
            // role subscription. The cast holds because getReference returns a DatabaseReference.
            // A missing or non-string role becomes "" and is handed to Role.fromStringToRole like
            // any other name.
            userRoleDisposable = RxFirebaseDatabase.observeValueEvent(soldelioRoleQuery as DatabaseReference)
                .map { dataSnapshot: DataSnapshot ->
                    val role : String? = dataSnapshot.value as? String
                    if (role == null) "" else role
                }
                .subscribe(
                    { roleName: String ->

                        val role = Role.fromStringToRole(roleName)
                        Timber.d("User role is $role")
                        // Beacon logs are shown for every role other than USER, whichever debug
                        // branch runs below.
                        beaconLogsPreference?.isVisible = role != Role.USER
                        // With the debug option, the beacons list, the debug switch and the arcs
                        // item are shown, and simulation is turned on. Without it they are hidden,
                        // and the debug, arc-announcement and simulation flags are all cleared, so
                        // a role that loses the option also loses those stored settings.
                        if (Role.hasDebugOption(role)) {
                            Timber.d("User's role has debug option enable")
                            beaconsListPreference?.isVisible = true
                            context?.let {
                                LzPreferences(it)
                                    .setSimulationEnabled(true)
                            }
                            // It is in debug mode
                            debugPreference!!.isEnabled = true
                            debugPreference!!.isVisible = true
                            debugArcsPreference!!.isVisible = true
                        } else {
                            // It is *not* in debug mode
                            debugPreference!!.isEnabled = false
                            debugPreference!!.isVisible = false
                            debugArcsPreference!!.isVisible = false
                            context?.let {
                                LzPreferences(it)
                                    .setHasDebug(false)
                                LzPreferences(it)
                                    .setAnnounceArcs(false)
                                LzPreferences(it)
                                    .setSimulationEnabled(false)
                            }
                            // Hide "simulate beacons" option
                            Timber.d("User's role has debug option disable")
                            beaconsListPreference?.isVisible = false
                        }
                    },
                    {
                        // A load error falls back to the same no-debug state as a role without the
                        // option, but leaves the beacon logs visibility as it was.
                        Timber.d(it, "Error loading user roles.")
                        context?.let {
                            LzPreferences(it)
                                .setHasDebug(false)
                            LzPreferences(it)
                                .setAnnounceArcs(false)
                            LzPreferences(it)
                                .setSimulationEnabled(false)
                        }
                        beaconsListPreference?.isVisible = false
                        debugPreference!!.isEnabled = false
                        debugPreference!!.isVisible = false
                        debugArcsPreference!!.isVisible = false

                    }
                )

            // The balance row needs the current country from CurrentCountryViewModel and a config
            // entry keyed by its lowercase ISO-2 code. If either is missing, the observer returns
            // early and no wallet listener is attached.
            activity?.let{

                allowedCountriesVideoCallViewModel.countriesAssistanceConfig.observe(
                    viewLifecycleOwner,
                    androidx.lifecycle.Observer { allCountries: Map<String, AssistanceConfigCountry> ->

                        val currentCountry = ViewModelProvider(requireActivity()).get(CurrentCountryViewModel::class.java).country.value
                                ?: return@Observer

                        val assistanceConfigCountry = allCountries[currentCountry.iso2Code.lowercase(Locale.US)] ?: return@Observer
                        val enabled = assistanceConfigCountry.enabled

                        moneyListener = object : ValueEventListener {
                            override fun onDataChange(dataSnapshot: DataSnapshot) {
                                val accountBalancePref = findPreference<AccessiblePreference>("PREF_USER_PROFILE_ACCOUNT_BALANCE")
                                val accountBalance = (dataSnapshot.value as? Long) ?: 0L
                                // The balance is shown only when it is positive and the country's
                                // config is enabled. A missing or non-Long value counts as 0 and
                                // hides the row. For example, 1500 with enabled true shows "1500"
                                // plus the currency suffix.
                                if (accountBalance > 0 && enabled) {
                                    accountBalancePref?.summary = accountBalance.toString() + " CLP"
                                    accountBalancePref?.isVisible = true
                                } else {
                                    accountBalancePref?.isVisible = false
                                }

                            }

                            override fun onCancelled(error: DatabaseError) {
                                val accountBalancePref = findPreference<AccessiblePreference>("PREF_USER_PROFILE_ACCOUNT_BALANCE")
                                // When the read is cancelled, the summary is reset to a zero
                                // amount and the row is hidden.
                                accountBalancePref?.summary = "0 CLP"
                                accountBalancePref?.isVisible = false

                            }
                        }

                        // The listener is attached to wallets/<uid>/money and kept in
                        // moneyListener and moneyQuery, so onInvisibleOrPaused can detach it.
                        moneyQuery = FirebaseDatabase.getInstance().getReference("wallets/${user.uid}/money")
                        moneyQuery!!.addValueEventListener(moneyListener!!)


                    }
                )
            }



        }
    }

    /**
     * Used only for the one-off language lookup in onCreatePreferencesFix, and shut down inside
     * its own init callback.
     */
    private var tts: TextToSpeech? = null
    private var debugPreference: Preference? = null
    private var debugArcsPreference: Preference? = null
    private var beaconsListPreference: Preference? = null
    private var beaconLogsPreference: Preference? = null

    /**
     * Holds the role subscription from onVisibleAndResumed, which is disposed on pause and before
     * each resubscribe.
     */
    private var userRoleDisposable: Disposable? = null

    /**
     * Both view models are scoped to the host activity, so other fragments in the same activity
     * share these instances.
     */
    private val preferencesViewModel: PreferencesViewModel by activityViewModels()
    private val allowedCountriesVideoCallViewModel: AllowedCountriesVideoCallViewModel by activityViewModels()


    override fun getCallbackFragment(): Fragment {
        // Returns this fragment itself as the callback fragment required by the base class.
        return this
    }

}

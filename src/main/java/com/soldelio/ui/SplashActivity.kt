/*
 * Splash screen that holds startup until a set of jdeferred promises settle, then routes the user
 * to the right screen. onCreate wires the promise graph: login and Branch lead into the location
 * check, location into Bluetooth, and on API 33+ Bluetooth into notifications; TTS and Branch
 * together decide whether a user is logged in. onStart resolves login when a user exists,
 * registers on the Otto bus (whose permission events resolve the deferreds) and, once Play
 * Services check out, parses the launch intent and starts the TTS check. When the gating promises
 * finish, proceed() picks the target from, in order, notification extras, Branch metadata,
 * urlToOpen, inPlaceItem, or MainActivity as the default.
 */
package com.soldelio.ui

import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.squareup.otto.Subscribe
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.soldelio.R
import com.soldelio.data.BranchPlaceSharingMetadata
import com.soldelio.data.EventPlaceInstitutionOrNews
import com.soldelio.data.Multilanguage
import com.soldelio.data.place.Place
import com.soldelio.data.place.PlaceItem
import com.soldelio.lib.AndroidBluetoothPermissionStatus
import com.soldelio.lib.AndroidLocationPermissionStatus
import com.soldelio.lib.AndroidNotificationsPermissionStatus
import com.soldelio.lib.BusSingleton
import com.soldelio.lib.FirebaseLoggingHelper
import com.soldelio.lib.SoldelioApp
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.cache.LzCache
import com.soldelio.lib.exploration.ExplorationService
import com.soldelio.lib.safeLet
import com.soldelio.lib.tts.TTSChecker
import org.jdeferred2.impl.DeferredObject
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.branch.referral.util.LinkProperties
import org.jdeferred2.android.AndroidDeferredManager
import org.jdeferred2.android.DeferredAsyncTask
import timber.log.Timber
import java.util.regex.Pattern

/**
 * All deferreds are created in onCreate, and most methods dereference them with !!, so nothing
 * that touches them may run before onCreate.
 */
class SplashActivity : BaseLzActivity() {

    /**
     * Auto-submit is off, so the minimum-time task is started only by its own execute() call in
     * onCreate.
     */
    private var dm: AndroidDeferredManager? = null
    /**
     * Resolved with null by onStart or by the TTS/Branch chain when a Firebase user exists; with
     * no user it stays pending, and the permission chain never starts.
     */
    private var loginDeferred: DeferredObject<Any?, Any?, Any?>? = null
    private var locationPermissionDeferred: DeferredObject<Any?, Any?, Any?>? = null
    private var bluetoothPermissionDeferred: DeferredObject<Any?, Any?, Any?>? = null
    private var notificationPermissionDeferred: DeferredObject<Any?, Any?, Any?>? = null
    /**
     * Settles at most once with the shared link's metadata, or with null when there is no link
     * data, an error, an unusable payload or the 4-second timeout; the outcome is stored in
     * placeSharingMetadata.
     */
    var branchDeferred: DeferredObject<BranchPlaceSharingMetadata?, Any?, Any?>? = null
    /**
     * Handed to TTSChecker by loadTTS; the splash waits on it together with branchDeferred before
     * checking the login.
     */
    private var checkTTSDeferred: DeferredObject<Any?, Any?, Any?>? = null
    /**
     * Set in onRestart; when it is true, WaitSplashMinTime skips its sleep.
     */
    private var mRestarted: Boolean = false

    private var placeSharingMetadata: BranchPlaceSharingMetadata? = null
    /**
     * Lets onStop unregister from the bus only after onStart has registered this activity.
     */
    private var registered = false
    /**
     * Created with the no-argument constructor during construction, so it posts to the main
     * looper. It carries the Branch result handling and the Branch timeout, and onStop drops both.
     */
    val mHandler = Handler()
    /**
     * Place to open in PlaceInfoFragment, built from a map link in loadMapIntent or from a Branch
     * placeId or latLng link.
     */
    var inPlaceItem: Place? = null
    /**
     * Set from the "url" extra; proceed() opens it with ACTION_VIEW in place of any in-app screen.
     */
    private var urlToOpen: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkTTSDeferred = DeferredObject()
        loginDeferred = DeferredObject()
        branchDeferred = DeferredObject()
        locationPermissionDeferred = DeferredObject()
        bluetoothPermissionDeferred = DeferredObject()
        notificationPermissionDeferred = DeferredObject()
        dm = AndroidDeferredManager()
        // The when() calls below only combine existing promises; the one task is submitted
        // explicitly by execute().
        dm!!.setAutoSubmit(false)

        // Runs once both login and Branch are done. If location is already granted, its deferred
        // is resolved here; otherwise the request is started and a later bus event resolves it.
        dm!!.`when`(listOf(loginDeferred!!, branchDeferred!!))
            .done {
                Timber.d("Login and branch promises done.")
                lzApplication.onUidChange()
                if (SoldelioUtils(this).checkLocationPermission()) {
                    try {
                        // resolve throws IllegalStateException when the deferred has already
                        // finished, for example after a Granted event from the bus, so that case
                        // is ignored.
                        locationPermissionDeferred!!.resolve(null)
                    } catch (_: IllegalStateException) {
                    }
                } else
                    initLocationPermission()
            }

        // Both the TTS check and Branch must be done before the login state is looked at, so a
        // missing user is sent to WelcomeActivity only after any shared link has been read.
        dm!!.`when`(listOf(checkTTSDeferred!!, branchDeferred!!))
            .done {
                Timber.e( "TTS checking and Branch place loaded promises done.")
                if (FirebaseAuth.getInstance().currentUser != null) {
                    Timber.e( "There is a logged user.")
                    // The pending check avoids a second resolve after onStart has already resolved
                    // it.
                    if (loginDeferred!!.isPending())
                        loginDeferred!!.resolve(null)
                } else {
                    // With no user, loginDeferred stays pending, so the permission chain and the
                    // final routing never run from this instance.
                    onNoUserLoggedIn()
                }
            }

        // Each of the promises must be executed and resolve/reject in this time window
        val waitSplashMinTime = WaitSplashMinTime()
        // Starts the background sleep now, so the 500 ms minimum overlaps with the Branch and
        // permission work instead of following it.
        waitSplashMinTime.execute()

        // After location, Bluetooth is checked the same way: an existing grant resolves directly,
        // and a missing one starts the request.
        dm!!.`when`(listOf(locationPermissionDeferred))
            .done {
                if (SoldelioUtils(this).checkBluetoothPermission()) {
                    try {
                        bluetoothPermissionDeferred!!.resolve(null)
                    } catch (_: IllegalStateException) {
                    }
                } else {
                    initBluetoothPermission()
                }
            }

        // The notification step is wired only on API 33 (TIRAMISU) and above; on older versions
        // notificationPermissionDeferred is never resolved and is left out of the final list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            dm!!.`when`(listOf(bluetoothPermissionDeferred))
                .done {
                if (SoldelioUtils(this).checkNotificationPermission()) {
                    try {
                        notificationPermissionDeferred!!.resolve(null)
                    } catch (_: IllegalStateException) {
                    }
                } else {
                    initNotificationPermission()
                }
            }
        }

        // Permissions and the minimum splash time must be resolved before going on
        var promises = listOf(locationPermissionDeferred!!, bluetoothPermissionDeferred!!, waitSplashMinTime.promise())
         // On API 33+ the notification grant (or its rejection) also gates routing; below that,
         // only location, Bluetooth and the minimum time do.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
             promises = listOf(locationPermissionDeferred!!, bluetoothPermissionDeferred!!, notificationPermissionDeferred!!, waitSplashMinTime.promise())
         }

        // Default path: it routes only when there is nothing special to open and exploration is
        // not running. The opposite case is handled by the location callback further down, so only
        // one of the two calls proceed().
        dm!!.`when`(promises)
            .done {
                Timber.d("Place load and wait min splash time promises done")
                // Go to main activity or proceed to activity derived from it passing place
                Timber.e("Place loaded and minimum splash time completed.")
                if (!ExplorationService.isExplorationRunning()
                    && placeSharingMetadata == null && urlToOpen == null && inPlaceItem == null
                ) {
                    Timber.e("Exploration is not running and no place is loaded and url is null")
                    proceed()
                }
            }

        // Splash should be done to set the content view
        branchDeferred!!.done { metadata ->
            if (!ExplorationService.isExplorationRunning() || metadata != null) {
                // The layout and start audio are set up only once per SoldelioApp instance,
                // guarded by applicationLaunched. They are skipped when exploration is running and
                // no link was shared.
                val application = application as SoldelioApp
                if (!application.applicationLaunched) {
                    Timber.d("Branch deferred done")
                    // The done callback may not be on the main thread, so the view and MediaPlayer
                    // setup is posted to it.
                    this@SplashActivity.runOnUiThread {
                        setContentView(R.layout.activity_splash)
                        mp = MediaPlayer.create(applicationContext, R.raw.startaudio)
                        val audioAttributes = AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .build()
                        mp!!.setAudioAttributes(audioAttributes)
                        mp!!.start()

                        val app = application as SoldelioApp
                        app.applicationLaunched = true
                    }
                }
            }
            // Stored in every case, including null, so proceed() and onSaveInstanceState see the
            // Branch outcome.
            placeSharingMetadata = metadata
        }
        // Proceed to create main activity if some activity is going to be shown or exploration is running
        locationPermissionDeferred!!.done {
                Timber.d("Location permission granted")
                if (ExplorationService.isExplorationRunning()
                    || placeSharingMetadata != null || urlToOpen != null || inPlaceItem != null
                ) {
                    Timber.d("Exploration is running or place loaded or url should be opened")
                    proceed()
                }
            }

        // After recreation, the saved metadata resolves branchDeferred at once; loadBranchIntent
        // then sees it as no longer pending and does not contact Branch again.
        if (savedInstanceState != null && savedInstanceState.containsKey("placeSharingMetadata") && savedInstanceState.getSerializable("placeSharingMetadata") != null) {
            placeSharingMetadata = savedInstanceState.getSerializable("placeSharingMetadata") as BranchPlaceSharingMetadata
            branchDeferred!!.resolve(placeSharingMetadata)
        }
    }

    /**
     * Bus events arrive only between onStart and onStop, while this activity is registered.
     */
    @Subscribe
    fun onLocationPermissionGranted(e: AndroidLocationPermissionStatus.Granted) {
        try {
            locationPermissionDeferred!!.resolve(null)
        } catch (_: IllegalStateException) {
        }
    }

    /**
     * In this class only a Granted event resolves the location deferred; NotGranted starts the
     * request again.
     */
    @Subscribe
    fun onLocationPermissionNotGranted(e: AndroidLocationPermissionStatus.NotGranted) {
        initLocationPermission()
    }

    @Subscribe
    fun onBluetoothPermissionGranted(e: AndroidBluetoothPermissionStatus.Granted) {
        try {
            bluetoothPermissionDeferred!!.resolve(null)
        } catch (_: IllegalStateException) {
        }
    }

    @Subscribe
    fun onBluetoothPermissionNotGranted(e: AndroidBluetoothPermissionStatus.NotGranted) {
        initBluetoothPermission()
    }

    /**
     * A user rejection still resolves the deferred, so startup continues without Bluetooth.
     */
    @Subscribe
    fun onBluetoothPermissionRejectedByUser(e: AndroidBluetoothPermissionStatus.RejectedByUser) {
        try {
            bluetoothPermissionDeferred!!.resolve(null) // Go forward to next permission check
        } catch (_: IllegalStateException) {
        }
    }

    @Subscribe
    fun onNotificationPermissionGranted(e: AndroidNotificationsPermissionStatus.Granted) {
        try {
            notificationPermissionDeferred!!.resolve(null)
        } catch (_: IllegalStateException) {
        }
    }

    @Subscribe
    fun onNotificationPermissionNotGranted(e: AndroidNotificationsPermissionStatus.NotGranted) {
        initNotificationPermission()
    }

    /**
     * As with Bluetooth, a rejection resolves the deferred so routing is not blocked on API 33+.
     */
    @Subscribe
    fun onMotificationPermissionRejectedByUser(e: AndroidNotificationsPermissionStatus.RejectedByUser) {
        try {
            notificationPermissionDeferred!!.resolve(null) // Go forward to next permission check
        } catch (_: IllegalStateException) {
        }
    }


    /**
     * A notification tap delivered to a running splash goes straight to MainActivity with the same
     * extras, which also shuts down the deferred manager and finishes this activity.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.hasExtra("google.message_id") || intent.hasExtra("save") || intent.hasExtra(
                "news_id")
        ) {
            proceedTo(MainActivity::class.java, intent.extras!!, true)
        }
    }

    /**
     * Back from the background with no signed-in user, the splash closes itself rather than
     * resuming.
     */
    override fun onRestart() {
        super.onRestart()

        mRestarted = true

        if (FirebaseAuth.getInstance().currentUser == null) {
            finish()
        }
    }

    /**
     * Offline, a dialog is shown whose retry button calls this method again, so the user loops
     * until a connection exists or they choose exit.
     */
    private fun onNoUserLoggedIn() {
        Timber.e("No user logged in. Proceeding to login.")

        val utils = SoldelioUtils(this)
        if (utils.isConnectedToInternet()) {
            proceedTo(WelcomeActivity::class.java, false)
        } else {
            showFailedConnectionDialog()
        }

    }

    /**
     * Priority order: notification extras, then Branch metadata, then a url extra, then a place
     * from a map or Branch link, and finally MainActivity.
     */
    private fun proceed() {
        if (intent.hasExtra("google.message_id") || intent.hasExtra("save") || intent.hasExtra(
                "news_id")) {
            // Case of notification clicked
            proceedTo(MainActivity::class.java, intent.extras!!, true)
        } else if (placeSharingMetadata != null) {
            // Case branch
            var extras: Bundle? = null
            // Each of the four content types takes the arguments built by its own fragment and
            // keeps only the extras of the intent produced by makeIntent; proceedTo then rebuilds
            // an intent around them.
            when (placeSharingMetadata!!.type) {
                EventPlaceInstitutionOrNews.PLACE -> {
                    val arguments = PlaceInfoFragment.makeInstanceArguments(placeSharingMetadata!!)
                    extras = SingleBackstackFragmentActivity.makeIntent(this@SplashActivity,
                                    PlaceInfoFragment::class.java, arguments)
                            .extras
                }
                EventPlaceInstitutionOrNews.EVENT -> {
                    val arguments = EventInfoFragment.makeInstanceArguments(placeSharingMetadata!!)
                    extras = SingleBackstackFragmentActivity.makeIntent(this@SplashActivity,
                                    EventInfoFragment::class.java, arguments)
                            .extras
                }
                EventPlaceInstitutionOrNews.NEWS -> {
                    val arguments = NotificationDetailDialog.makeInstanceArguments(placeSharingMetadata!!)
                    extras = SingleBackstackFragmentActivity.makeIntent(this@SplashActivity,
                                    NotificationDetailDialog::class.java, arguments)
                            .extras
                }
                EventPlaceInstitutionOrNews.INSTITUTION -> {
                    val arguments = InstitutionProfileFragment.makeInstanceArguments(placeSharingMetadata!!)
                    extras = SingleBackstackFragmentActivity.makeIntent(this@SplashActivity,
                                    InstitutionProfileFragment::class.java, arguments)
                            .extras
                }
            }
            // extras is set by every branch of the when above; the !! relies on that.
            proceedTo(SingleBackstackFragmentActivity::class.java, extras!!, true)
        } else if(urlToOpen != null) {
            // This path starts the viewer and finishes directly, not through proceedTo, so dm is
            // not shut down here.
            val urlIntent = Intent(Intent.ACTION_VIEW, urlToOpen)
            startActivity(urlIntent)
            finish()
        } else {
            // Default to main activity
            if (inPlaceItem != null) {
                    // Both map links and Branch placeId/latLng links end here, opening the place
                    // screen.
                    val extras = SingleBackstackFragmentActivity.makeIntent(this@SplashActivity,
                            PlaceInfoFragment::class.java,
                            PlaceInfoFragment.makeInstanceArguments(inPlaceItem!!))
                            .extras

                proceedTo(SingleBackstackFragmentActivity::class.java, extras!!, true)
            } else {
                proceedTo(MainActivity::class.java, true)
            }
        }
    }

    /**
     * Copies the given extras into a fresh explicit intent. When finishCurrent is set, the
     * deferred manager is shut down before finishing.
     */
    private fun proceedTo(targetActivity: Class<out AppCompatActivity>, extras: Bundle, finishCurrent: Boolean) {
        val intent = Intent(this@SplashActivity, targetActivity)
        intent.putExtras(extras)
        // CLEAR_TOP keeps a MainActivity already in the task from being stacked twice.
        if (targetActivity == MainActivity::class.java) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        startActivity(intent)
        if (finishCurrent) {
            dm!!.shutdown()
            finish()
        }
    }

    private fun proceedTo(targetActivity: Class<out AppCompatActivity>, finishCurrent: Boolean) {
        proceedTo(targetActivity, Bundle(), finishCurrent)
    }

    /**
     * The isFinishing guard keeps the dialog off an activity that is closing. Because the dialog
     * cannot be cancelled, the user must pick retry or exit.
     */
    private fun showFailedConnectionDialog() {
        if (!this.isFinishing) {
            AlertDialog.Builder(this)
                    .setTitle(R.string.failed_connection_dialog_title)
                    .setMessage(R.string.failed_connection_dialog_message)
                    .setPositiveButton(R.string.failed_connection_dialog_retry_button
                    ) { dialog, _ ->
                        onNoUserLoggedIn()
                        dialog.dismiss()
                    }
                    .setNegativeButton(R.string.failed_connection_dialog_exit
                    ) { _, _ -> finish() }
                    .setCancelable(false)
                    .create()
                    .show()
        }
    }

    override fun onStart() {
        super.onStart()

        // Read and cleared by checkRecentlyStarted in the companion.
        recentlyStarted = true

        // A user who is already signed in skips the TTS/Branch login check; the isResolved guard
        // keeps later onStart calls from resolving twice.
        if (FirebaseAuth.getInstance().currentUser != null && !loginDeferred!!.isResolved()) {
            loginDeferred!!.resolve(null)
        }

        // Init (intent parsing, Branch, TTS) starts only after Play Services are confirmed, and is
        // attempted again on every onStart.
        checkGooglePlayServices()

        // Registration follows the checks, so permission events that reach the bus while stopped
        // are not delivered to this activity.
        BusSingleton.getInstance().register(this)
        registered = true
    }

    override fun onStop() {
        super.onStop()
        // Drops pending Branch result posts and the Branch timeout. A later onStart reaches
        // loadBranchIntent again and retries while branchDeferred is still pending.
        mHandler.removeCallbacksAndMessages(null)
        if (registered) {
            BusSingleton.getInstance().unregister(this)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Null is stored when no link was resolved; onCreate checks for a non-null value before
        // restoring it.
        outState.putSerializable("placeSharingMetadata", placeSharingMetadata)
    }

    private fun checkGooglePlayServices() {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        var status = googleApiAvailability.isGooglePlayServicesAvailable(this)
        // A disabled Play Services app is treated as SERVICE_DISABLED even if the availability
        // check reported success.
        if (!SoldelioUtils.isAppEnabled(this, "com.google.android.gms")) {
            status = ConnectionResult.SERVICE_DISABLED
        }
        if (status != ConnectionResult.SUCCESS) {
            // For a status that is not user-resolvable, no dialog is shown and startInitProcess is
            // not called.
            if (googleApiAvailability.isUserResolvableError(status)) {
                // Cancelling the Play Services error dialog leads to the app's own fix-request
                // dialog.
                googleApiAvailability.showErrorDialogFragment(this, status, RC_FIX_GOOGLE_PLAY_SERVICES) {
                    this@SplashActivity.showGooglePlayServicesFixRequest()
                }
            }
        } else {
            startInitProcess()
        }
    }

    private fun startInitProcess() {
        BaseLzActivity.subscribeToTopics()
        BaseLzActivity.initRemoteConfig(this)
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true)

        // The FCM token is fetched only for logging to Logcat and Crashlytics; a failed task is
        // logged as a warning and otherwise ignored.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Timber.w(task.exception, "getInstanceId failed")
                return@addOnCompleteListener
            }

            val fcmKey = task.result
            Timber.d("fcm token " + fcmKey)
            FirebaseCrashlytics.getInstance().log("SplashActivity: fcm token $fcmKey")
        }

        // With no intent, the link parsing and the TTS check are skipped, leaving branchDeferred
        // and checkTTSDeferred pending.
        val intent = intent ?: return

        // Map and url parsing run first and fill inPlaceItem and urlToOpen. loadBranchIntent then
        // either resolves branchDeferred or starts the Branch session, so the chains waiting on
        // Branch can finish.
        loadMapIntent(intent)
        loadUrlIntent(intent)
        loadBranchIntent(intent)

        loadTTS()
    }

    /**
     * Fix runs the Play Services check again. The negative button only dismisses, which does not
     * fire the cancel listener, so ContactActivity with help text opens only when the dialog is
     * cancelled, for example with back.
     */
    private fun showGooglePlayServicesFixRequest() {
        AlertDialog.Builder(this)
                .setMessage(R.string.cannot_run_soldelio)
                .setPositiveButton(R.string.btn_fix
                ) { _, _ ->
                    checkGooglePlayServices()
                }
                .setNegativeButton(R.string.btn_cancel
                ) { dialog, _ -> dialog.dismiss() }
                .setOnCancelListener { dialog1 ->
                    val intent = Intent(this@SplashActivity, ContactActivity::class.java)
                    intent.putExtra(ContactActivity.EXTRA_SHOW_HELP_TEXT, true)
                    this@SplashActivity.startActivity(intent)
                }
                .create()
                .show()
    }

    private fun loadTTS() {
        // Running only while pending keeps repeated onStart calls from starting a second checker
        // after the deferred has settled.
        if (checkTTSDeferred != null && checkTTSDeferred!!.isPending()) {
            TTSChecker(this, checkTTSDeferred!!).run()
        }
    }

    /**
     * Turns an external map link into inPlaceItem, either from coordinates or, failing that, from
     * the q query parameter used as an address.
     */
    private fun loadMapIntent(intent: Intent) {
        val appLinkData = intent.data

        // Only VIEW intents with an http, https or geo URI are considered.
        if (Intent.ACTION_VIEW != intent.action || appLinkData == null || !listOf("http", "https", "geo").contains(appLinkData.scheme)) {
            return
        }


        // The app's own link hosts are skipped here and left to loadBranchIntent.
        if (!listOf("api.soldelio.app", "soldelio-alternate.app.link", "soldelio.app.link").contains(appLinkData.host)) {
            Timber.d(appLinkData.toString())

            try {
                // Coordinates are taken from the whole URI string; the name, source and category
                // come from parenthesised name:"..." style tokens in the query, with defaults of
                // the meeting_point string, "User" and the location string.
                val latLng = getLatLngFromQuery(appLinkData.toString())
                val name = Multilanguage.defaultBuild(
                    getPropertyValueFromQuery(
                        appLinkData.query,
                        "name",
                        getString(R.string.meeting_point)
                    )
                )
                val source = getPropertyValueFromQuery(appLinkData.query,"source","User")
                val category = getPropertyValueFromQuery(appLinkData.query,"category",getString(R.string.location))

                inPlaceItem = PlaceItem(
                    latitude = latLng.latitude, longitude = latLng.longitude, category = category,
                    _name = name, source = source
                )
                Timber.d(inPlaceItem.toString())
            } catch (e: IllegalArgumentException) {

                // No decimal lat,lng pair was found, so the link is read as an address search with
                // 0.0 coordinates.
                val address = getAddressFromQuery(appLinkData.toString())

                if(address != null) {
                    val name = Multilanguage.defaultBuild(
                        getPropertyValueFromQuery(
                            appLinkData.query,
                            "name",
                            getString(R.string.meeting_point)
                        )
                    )
                    val source = getPropertyValueFromQuery(appLinkData.query,"source","User")

                    val category = getPropertyValueFromQuery(appLinkData.query,"category",getString(R.string.location))

                    inPlaceItem = PlaceItem(
                        latitude = 0.0, longitude = 0.0, category = category, _name = name,
                        source = source, address = address
                    )
                    Timber.d(inPlaceItem.toString())

                }
            } catch (ex: Exception) {
                Timber.w(ex)
            }

            // Neither coordinates nor an address produced a place, so the user sees an error, and
            // the routing later falls through to the other targets.
            if (inPlaceItem == null) {
                Toast.makeText(this@SplashActivity, R.string.error_could_not_load_place_item_title, Toast.LENGTH_LONG).show()
            }

        }

    }

    /**
     * Only the presence of the extra is checked; its text is parsed as given.
     */
    private fun loadUrlIntent(intent: Intent?) {
        if(intent != null && intent.hasExtra("url")){
            urlToOpen = Uri.parse(intent.getStringExtra("url"))
        }
    }

    /**
     * Uri.getQueryParameter throws for non-hierarchical URIs such as geo: ones; that and any other
     * exception is logged and returns null.
     */
    private fun getAddressFromQuery(query: String): String? {
        val url = Uri.parse(query)
        try {
            return url.getQueryParameter("q")
        } catch (ex: Exception) {
            Timber.w(ex)
            return null
        }
    }

    /**
     * Returns the quoted value of property inside a parenthesised group. For a query like
     * 40.1,-3.2(name:"Cafe") and property "name", the result is Cafe; with no match or a null
     * query, defaultValue is returned.
     */
    private fun getPropertyValueFromQuery(query: String?, property: String, defaultValue: String): String {
        if (query == null)
            return defaultValue

        var result = defaultValue
        // Pattern.quote makes the property name match literally; the value stops at the first
        // double quote.
        val pattern = Pattern.compile("\\(.*" + Pattern.quote(property) + ":\\\"([^\"]*)\\\".*?\\)")
        val definitionMatcher = pattern.matcher(query)
        if (definitionMatcher.find()) {
            val definition = definitionMatcher.group(1)
            if (definition != null)
                result = definition
        }

        return result
    }

    /**
     * Returns the first comma-separated pair of decimals anywhere in the string;
     * "geo:40.4168,-3.7038" gives LatLng(40.4168, -3.7038).
     */
    private fun getLatLngFromQuery(query: String): LatLng {
        // Each number needs a decimal point, so a pair like 0,0 does not match and the caller
        // falls back to the address.
        val pattern = Pattern.compile("(-?[0-9]*\\.[0-9]+),(-?[0-9]*\\.[0-9]+)")

        val coordinatesMatcher = pattern.matcher(query)
        if (coordinatesMatcher.find()) {
            val lat = coordinatesMatcher.group(1)?.toDouble() ?: throw IllegalArgumentException(query)
            val lng = coordinatesMatcher.group(2)?.toDouble() ?: throw IllegalArgumentException(query)
            return LatLng(lat, lng)
        } else {
            Timber.d(query)
            throw IllegalArgumentException(query)
        }
    }

    /**
     * Resolves branchDeferred from the link data through Branch, from one of three metadata
     * layouts; without link data, it resolves with null at once.
     */
    private fun loadBranchIntent(intent: Intent) {
        val branchIntentData = intent.data

        // Branch is contacted only when no metadata was restored, the deferred is still pending
        // and the intent carries data.
        if (placeSharingMetadata == null && branchDeferred != null && branchDeferred!!.isPending() && branchIntentData != null) {
            Branch.sessionBuilder(this@SplashActivity).withCallback(object : Branch.BranchUniversalReferralInitListener {
                override fun onInitFinished(branchUniversalObject: BranchUniversalObject?, linkProperties: LinkProperties?, error: BranchError?) {
                    // Results are handled on the main looper, so later assignments to inPlaceItem
                    // and the resolve calls happen on the UI thread.
                    mHandler.post {
                        if (error == null && branchUniversalObject != null) {
                            val contentMetadata = branchUniversalObject.contentMetadata

                            val metadata = contentMetadata.customMetadata
                            // For campaign analytics the title is stripped of spaces, lowercased
                            // and reduced to letters: "Spring Walk 3!" becomes "springwalk3!",
                            // then "springwalk", logged as campaign_springwalk.
                            if (metadata.containsKey("\$marketing_title")) {
                                val title = metadata["\$marketing_title"]?.replace(" ", "")?.lowercase()
                                if(title != null) {
                                    // Log analytics
                                    FirebaseAnalytics.getInstance(this@SplashActivity).logEvent(
                                            "campaign_" + toEventName(title),
                                            null)
                                }
                            }

                            // An action plus a path gives typed content. An unknown action or a
                            // missing id yields an empty resource, which resolves with null.
                            if (metadata.containsKey("action")) {
                                // New metadata
                                val type = metadata["path"]
                                val resource: String?
                                val typeEnum: EventPlaceInstitutionOrNews
                                when (metadata["action"]) {
                                    "placeShare" -> {
                                        typeEnum = EventPlaceInstitutionOrNews.PLACE
                                        resource = metadata["place_id"] ?: ""
                                    }
                                    "eventShare" -> {
                                        typeEnum = EventPlaceInstitutionOrNews.EVENT
                                        resource = metadata["event_id"] ?: ""
                                    }
                                    "newsShare" -> {
                                        typeEnum = EventPlaceInstitutionOrNews.NEWS
                                        resource = metadata["news_id"] ?: ""
                                    }
                                    "institutionShare" -> {
                                        typeEnum = EventPlaceInstitutionOrNews.INSTITUTION
                                        resource = metadata["institution_id"] ?: ""
                                    }
                                    else -> {
                                        typeEnum = EventPlaceInstitutionOrNews.PLACE
                                        resource = ""
                                    }
                                }
                                if (type != null && resource != "") {
                                    // Create place sharing metadata object
                                    val props = BranchPlaceSharingMetadata(type, resource, typeEnum)
                                    resolve(props)
                                } else {
                                    resolve(null)
                                }
                            } else if (metadata.containsKey("placeId")) {
                                // Get lz place from the place cache
                                val placeId = metadata["placeId"]!!
                                // The cache lookup is asynchronous, and branchDeferred stays
                                // pending until it emits or the timeout wins. A found place is
                                // routed through inPlaceItem with null metadata.
                                LzCache.placeCache[placeId].subscribe { placeOptional ->
                                    if (!placeOptional.isPresent()) {
                                        resolve(null)
                                        return@subscribe
                                    }
                                    val item = placeOptional.get()
                                    // Without a source in the link, the place's parent institution
                                    // is logged as the source.
                                    val source = metadata["source"] ?: item.parentInstitution

                                    // Log link analytics
                                    FirebaseLoggingHelper(this@SplashActivity).logLinkLzPlaceShared(
                                            placeId,
                                            source
                                    )

                                    inPlaceItem = item
                                    resolve(null)

                                }
                            } else {
                                // A geo-point share needs all three keys. If no layout matches,
                                // nothing is resolved here and the 4-second timeout resolves with
                                // null.
                                if (metadata.keys.containsAll(listOf("latLng", "source", "name"))) {
                                    val latLngString = metadata["latLng"]
                                    val latLng: Array<String>?

                                    if (latLngString != null) {
                                        latLng = latLngString.split(",").toTypedArray()
                                    } else {
                                        latLng = null
                                    }

                                    val geoPointName = metadata["name"]
                                    val source = metadata["source"]

                                    // Rejects a latLng that does not split into exactly two parts,
                                    // a blank name or one over 50 characters, and a blank source;
                                    // the number parsing below resolves with no metadata on text
                                    // that is not numeric.
                                    if (latLng == null || latLng.size != 2 || geoPointName == null || geoPointName.isBlank() || geoPointName.length > 50 || source == null || source.isBlank()) {
                                        resolve(null)
                                        return@post
                                    }

                                    safeLet(latLng, geoPointName, source) { ll: Array<String>, name: String, source: String ->
                                        val lat = ll[0].toDoubleOrNull()
                                        val lng = ll[1].toDoubleOrNull()
                                        if (lat == null || lng == null) {
                                            resolve(null)
                                            return@safeLet
                                        }
                                        val description = metadata["description"]
                                        val placeName = Multilanguage.defaultBuild(name)
                                        val address = metadata["address"]
                                        // An empty or missing description leaves the summary null
                                        // instead of an empty localized text.
                                        val multilanguageDescription = if (description.isNullOrEmpty()) {
                                            null
                                        } else {
                                            Multilanguage.defaultBuild(description)
                                        }

                                        val item = PlaceItem(latitude = lat, longitude = lng, _summary = multilanguageDescription, _name = placeName, address = address, source = source)

                                        // Log event
                                        val logger = FirebaseLoggingHelper(this@SplashActivity)
                                        logger.logLinkGeoPlaceShared(name, source, lat, lng)

                                        inPlaceItem = item

                                        resolve(null)

                                    }
                                            ?: resolve(null)
                                }
                            }
                        } else {
                            resolve(null)
                        }
                    }
                }
            }).withData(branchIntentData).init()


            // Time out limit to Branch load
            mHandler.postDelayed({
                // Fallback after 4000 ms, so a slow or silent Branch session cannot hold the
                // splash forever; the pending check leaves a real result untouched.
                if (branchDeferred!!.isPending()) {
                    branchDeferred!!.resolve(null)
                }
            }, 4000)
        } else {
            // No link data means no Branch work, so the deferred is resolved empty right away and
            // the chains that wait on it can go on.
            if (branchDeferred != null && branchDeferred!!.isPending()) {
                branchDeferred!!.resolve(null)

            } else {
                // Reached when the deferred is null or already settled, for example after metadata
                // was restored in onCreate.
                FirebaseCrashlytics.getInstance().log("branchDeferred null")
            }

        }
    }

    /**
     * Every Branch outcome goes through this guard, so a late callback after the timeout, or the
     * reverse, never resolves twice.
     */
    private fun resolve(metadata: BranchPlaceSharingMetadata?) {
        if (branchDeferred != null && branchDeferred!!.isPending()) {
            branchDeferred!!.resolve(metadata)
        }
    }

    private fun toEventName(name: String): String {
        // \P{L} matches any non-letter, so only letters remain; digits and punctuation are
        // dropped.
        return name.replace(" ", "").replace("[\\P{L}]+".toRegex(), "")
    }

    /**
     * Its promise is part of the final gating list, giving the splash a minimum visible time of
     * SPLASH_TIME (500 ms).
     */
    private inner class WaitSplashMinTime : DeferredAsyncTask<Void, Void, Void>() {
        @Throws(java.lang.Exception::class)
        override fun doInBackgroundSafe(vararg params: Void?): Void? {
            if (!mRestarted) {
                Thread.sleep(SPLASH_TIME.toLong())
            }

            return null
        }
    }

    companion object {
        /**
         * Held in the companion, so the start audio player is shared by all instances of this
         * activity, and this class never releases it.
         */
        private var mp: MediaPlayer? = null
        private const val RC_FIX_GOOGLE_PLAY_SERVICES = 1
        private const val SPLASH_TIME = 500

        private var recentlyStarted = false

        /**
         * Read-and-clear: the first call after an onStart returns true, and later calls return
         * false until the next onStart.
         */
        fun checkRecentlyStarted(): Boolean {
            val recentlyStarted = recentlyStarted
            this.recentlyStarted = false
            return recentlyStarted
        }

    }
}

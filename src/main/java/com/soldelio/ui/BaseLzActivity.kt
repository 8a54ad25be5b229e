/*
 * Base activity for the app's screens. It sets up preferences, analytics, the connections manager
 * and Firebase before super.onCreate. It asks for runtime permissions and posts each outcome on
 * BusSingleton, and it swaps locale or split modules through SplitInstallManager. Calls that need
 * ExplorationService go into pendingServiceOperations as Runnables. Once the service binds, a
 * consumer thread takes them in order and posts each to mHandler, so they run on the looper
 * captured in onCreate. onStart binds, and onStop undoes any exploration feature mask, unbinds,
 * stops the consumer and clears the handler.
 */
package com.soldelio.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.splitcompat.SplitCompat
import com.google.android.play.core.splitinstall.SplitInstallManager
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.google.android.play.core.splitinstall.SplitInstallSessionState
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.soldelio.R
import com.soldelio.data.LocationAcquisitionEntry
import com.soldelio.data.LzStorage
import com.soldelio.data.place.Place
import com.soldelio.data.transport.TransportVehicle
import com.soldelio.lib.AndroidActivityRecognitionPermissionStatus
import com.soldelio.lib.AndroidBluetoothPermissionStatus
import com.soldelio.lib.AndroidLocationPermissionStatus
import com.soldelio.lib.AndroidNotificationsPermissionStatus
import com.soldelio.lib.BusSingleton
import com.soldelio.lib.SoldelioApp
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.LocaleHelper
import com.soldelio.lib.LocationStreamListener
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.MyFirebaseMessagingService
import com.soldelio.lib.PlaceListListener
import com.soldelio.lib.beacons.MessagePointStreamListener
import com.soldelio.lib.exploration.AccessiblePlacesStreamListener
import com.soldelio.lib.exploration.Announceable
import com.soldelio.lib.exploration.ExplorationCategoryFilterListener
import com.soldelio.lib.exploration.ExplorationScopeListener
import com.soldelio.lib.exploration.ExplorationService
import com.soldelio.lib.exploration.LoadedPlacesStreamListener
import com.soldelio.network.ConnectionsManager
import com.soldelio.network.LzFirebaseApi
import kotlin.properties.Delegates
import java.security.InvalidParameterException
import java.util.concurrent.LinkedBlockingQueue
import io.reactivex.rxjava3.subjects.BehaviorSubject
import org.jdeferred2.Promise
import org.jdeferred2.impl.DeferredObject
import timber.log.Timber

abstract class BaseLzActivity : AppCompatActivity(), ServiceConnection {

    /**
     * Created in onCreate on the current looper. It runs queued service operations and the 300 ms
     * bind retries, and onStop removes every callback on it.
     */
    private var mHandler: Handler? = null
    /**
     * Set by setExplorationFeaturesNoDelay. It is read only in onStop, to decide whether
     * EXPLORATION_FEATURE_ALL is recorded as the last mask.
     */
    private var mPersistentFeatures: Boolean = false

    lateinit var lzPreferences: LzPreferences
        private set

    /**
     * Created and set up in onCreate. Its onStart, onStop and onDestroy are called from the
     * matching activity callbacks.
     */
    lateinit var countlyTracker : LzCountlyAnalytics

    /**
     * Assigned in onServiceConnected only when the binder is an ExplorationBinder, and set to null
     * in onStop. While it is null, queued operations are held back rather than run.
     */
    var expService: ExplorationService.ExplorationBinder? = null

    /**
     * A new thread is started on each exploration connection. onStop and onServiceDisconnected
     * interrupt it, which ends the loop through InterruptedException from take().
     */
    private var mConsumerThread: Thread? = null

    /**
     * The queue is unbounded, so offer() never blocks the caller. Operations run first in, first
     * out, one at a time on mHandler's thread. Most of them dereference expService with !!, so
     * they must only run while it is set.
     */
    protected var pendingServiceOperations: LinkedBlockingQueue<Runnable> = LinkedBlockingQueue()

    private lateinit var splitInstallManager: SplitInstallManager
    /**
     * -1 means no feature mask is applied. Any other value is the flags last passed to
     * setExplorationFeaturesNoDelay, which resetExplorationFeatures uses to turn features back on.
     */
    private var mLastExplorationFeaturesSet :Int  = -1
    /**
     * Starts as false, becomes true in onServiceConnected and false again in onStop. Being a
     * BehaviorSubject, a late subscriber first receives the current state.
     */
    val explorationConnectedStream : BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    val api: LzFirebaseApi
        get() = (this.application as SoldelioApp).api


    val lzStorage : LzStorage
        get() = (this.application as SoldelioApp).lzStorage

    /**
     * Maps an install session id to its request. Entries are added only in startInstallRequest's
     * success listener and removed on INSTALLED or when the user cancels the retry dialog.
     */
    private val requestsMap: MutableMap<Int?, SplitInstallRequest?> =
        LinkedHashMap()

    /**
     * Registered in onResume and unregistered in onPause, so split-install updates are handled
     * only while this activity is resumed.
     */
    private val languageRequestListener = SplitInstallStateUpdatedListener { state: SplitInstallSessionState ->
        if (state.status() == SplitInstallSessionStatus.FAILED && state.errorCode() == -9) {
            // For a failed session with error code -9, the dialog offers OK to restart the same
            // request or Cancel to forget it. The early return skips the status handling below.
            AlertDialog.Builder(this)
                .setTitle(R.string.error_split_install_title)
                .setMessage(R.string.error_split_install_message)
                .setPositiveButton(
                    R.string.button_ok_text
                ) { dialog: DialogInterface, which: Int ->
                    val request: SplitInstallRequest? = requestsMap[state.sessionId()]
                    // A session not started through startInstallRequest has no stored request, so
                    // OK only closes the dialog.
                    if (request != null) {
                        splitInstallManager.startInstall(request)
                    }
                    dialog.dismiss()
                }
                .setNegativeButton(
                    R.string.cancel
                ) { dialog: DialogInterface, which: Int ->
                    requestsMap.remove(state.sessionId())
                    dialog.dismiss()
                }
                .show()
            return@SplitInstallStateUpdatedListener
        }
        // Only the first language of the session is used. It is null for sessions that carry no
        // language, and those then return at INSTALLED without changing the locale.
        val language: String? = if (state.languages().isNotEmpty()) state.languages()
            .first() else null
        when (state.status()) {
            SplitInstallSessionStatus.DOWNLOADING -> {
                val totalBytesNeeded = state.totalBytesToDownload()
                // Example: 1048576 bytes of 4194304 prints "1048576 / 4194304". Nothing else
                // happens while downloading.
                val progress = state.bytesDownloaded().toString() + " / " + totalBytesNeeded
                println(progress)
            }

            SplitInstallSessionStatus.INSTALLED -> {
                // The entry is dropped before the language check, so finished module sessions are
                // also cleaned up. Statuses other than DOWNLOADING and INSTALLED are ignored.
                requestsMap.remove(state.sessionId())
                if (language == null || language.isEmpty()) {
                    return@SplitInstallStateUpdatedListener
                }
                val languages = splitInstallManager.installedLanguages
                println(languages)
                LocaleHelper().setLocale(this, language)
                // recreate() rebuilds the activity and goes through attachBaseContext again, after
                // LocaleHelper.setLocale has been given the new language.
                recreate()
            }
        }
    }

    val lzApplication: SoldelioApp
        get() = this.application as SoldelioApp

    /**
     * A dialog explains the request, and its positive button asks the system directly, without the
     * rationale step used for location. The answer arrives in onRequestPermissionsResult under
     * REQUEST_ACTIVITY_RECOGNITION_PERMISSION_ID. Below Android Q the method returns without doing
     * anything.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun initActivityRecognitionPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
        val req = Runnable {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACTIVITY_RECOGNITION),
                    REQUEST_ACTIVITY_RECOGNITION_PERMISSION_ID)
        }
        PermissionsAlertDialogFragment.show(supportFragmentManager,
                R.string.info_activity_recognition_permission,
                object: PermissionAlertListener {
                    override fun onPositiveButton() {
                        req.run()
                    }
                })
    }


    /**
     * Runs only on Android S and later. Scan, connect and fine location are asked together under
     * one request code, so any single denial makes the whole result non-granted.
     */
    fun initBluetoothPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        val permissions = arrayOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION,
        )
        val req = Runnable {
            ActivityCompat.requestPermissions(this, permissions,
                    REQUEST_BLUETOOTH_SCAN_PERMISSION_ID)
        }
        PermissionsAlertDialogFragment.show(supportFragmentManager,
                R.string.permission_bluetooth_rationale,
                object: PermissionAlertListener {
                    override fun onPositiveButton() {
                        req.run()
                    }
                })
    }

    /**
     * On Android Q exactly, background location is added as a third permission and the background
     * request id is used, whose result handler reads three entries. Other versions ask for the two
     * foreground permissions. The dialog's positive button goes through initPermission, so a
     * rationale snackbar can come first.
     */
    fun initLocationPermission() {
        var permissionsToAsk = arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        )
        var requestId = REQUEST_LOCATION_PERMISSION_ID

        // Request background location permission for API 29.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            val backgroundLocation = Manifest.permission.ACCESS_BACKGROUND_LOCATION
            permissionsToAsk = permissionsToAsk.plus(backgroundLocation)
            requestId = REQUEST_BACKGROUND_LOCATION_PERMISSION_ID
        }
        Timber.e("Asking for location permission")

        val req = Runnable {
            ActivityCompat.requestPermissions(this, permissionsToAsk, requestId)
        }
        PermissionsAlertDialogFragment.show(supportFragmentManager,
                R.string.info_location_permissions,
                object: PermissionAlertListener {
                    override fun onPositiveButton() {
                        initPermission(permissionsToAsk, R.string.permission_location_rationale,
                                requestId)
                    }
                })
    }

    /**
     * Runs only on Android Tiramisu and later, where POST_NOTIFICATIONS is a runtime permission.
     * The result is handled under REQUEST_NOTIFICATION_ID.
     */
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    fun initNotificationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        val notificationsPermission =
                Manifest.permission.POST_NOTIFICATIONS
        val req = Runnable {
            ActivityCompat.requestPermissions(this, arrayOf(notificationsPermission),
                    REQUEST_NOTIFICATION_ID)
        }
        PermissionsAlertDialogFragment.show(supportFragmentManager,
                R.string.permission_notifications_rationale,
                object: PermissionAlertListener {
                    override fun onPositiveButton() {
                        req.run()
                    }
                })
    }

    /**
     * Throws InvalidParameterException for an empty array or a zero resource id. Only the first
     * permission decides whether the rationale snackbar is shown. Without a rationale the system
     * request is launched at once.
     */
    protected fun initPermission(permissions: Array<String>, rationale: Int,
                       requestPermissionId: Int) {
        if (permissions.size == 0)
        {
            throw InvalidParameterException("Permissions array should contain at least one element.")
        }
        if (rationale == 0)
        {
            throw InvalidParameterException("Rationale must point to a valid string resource.")
        }

        val launchPermissionsRequest = Runnable {
            ActivityCompat.requestPermissions(this, permissions, requestPermissionId)
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            // Layouts with coordinator_for_snackbar get the snackbar there, and the others fall
            // back to the window content root. The snackbar stays until its action launches the
            // request.
            var snackbarPlace = findViewById<View>(R.id.coordinator_for_snackbar)
            if (snackbarPlace == null) snackbarPlace = findViewById(android.R.id.content)
            Snackbar.make(snackbarPlace, rationale, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.rationale_ok) { launchPermissionsRequest.run() }.show()
        } else {
            launchPermissionsRequest.run()
        }

    }

    /**
     * With Delegates.notNull, reading this before a subclass or caller assigns it throws
     * IllegalStateException.
     */
    open var showScooterFeature: Boolean by Delegates.notNull()

    /**
     * Returns false when the service is unbound or tracks nothing. Otherwise it compares ids, so a
     * null place matches a tracked place whose id is also null.
     */
    fun isTrackingPlace(place: Place?): Boolean {
        return this.expService?.getTrackedPlace() != null && this.expService!!
            .getTrackedPlace()?.id == place?.id
    }

    /**
     * Once exploration is connected, checks the engine of the text to speech the service set up;
     * the switch-engine dialog needs this activity as its context.
     */
    fun setupTts(connected: Boolean) {
        if (connected) lzApplication.appTTS?.checkTtsEngine(this)
    }

    /**
     * Preferences, the connections manager, the split manager, the handler and analytics are all
     * set before super.onCreate. This way anything the superclass triggers finds them initialised.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        lzPreferences = LzPreferences(this)
        connectionsManager = ConnectionsManager(this)

        splitInstallManager = SplitInstallManagerFactory.create(this)
        // On the main thread Looper.myLooper() is the main looper. The fallback covers a thread
        // without one.
        mHandler = Handler(Looper.myLooper() ?: Looper.getMainLooper())

        countlyTracker = LzCountlyAnalytics()
        countlyTracker.setupCountly(this.application)
        // Only the first call in the process does any work; see setDatabasePersisted.
        setDatabasePersisted()
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);


        super.onCreate(savedInstanceState)


        // Paired with the unregister in onDestroy, on the same ConnectionsManager instance.
        BusSingleton.getInstance().register(this.connectionsManager!!)
        // Volume keys adjust the music stream, which is also what resumeAnnouncements and onStart
        // restore.
        setVolumeControlStream(AudioManager.STREAM_MUSIC)
    }

    override fun onDestroy() {
        super.onDestroy()
        countlyTracker.onDestroy()
        // Pending connections are cancelled before the manager leaves the bus.
        connectionsManager!!.cancelConnections()
        BusSingleton.getInstance().unregister(connectionsManager!!)
    }

    override fun onPause() {
        // The lock-screen flags are re-evaluated on each pause as well as on start, so a change in
        // exploration state or preference takes effect.
        setKeyguardFlags()
        super.onPause()
        // Matches the registration in onResume, so a paused activity never shows the retry dialog
        // or recreates itself.
        splitInstallManager.unregisterListener(languageRequestListener)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array ends the method with no status posted.
        if (grantResults.isEmpty())
        {
            return
        }
        // Each branch posts a status on BusSingleton. Granted means every permission was given.
        // NotGranted means the system would still show a rationale, so the user can be asked
        // again. Otherwise location shows the closing-app popup, and the other requests post
        // RejectedByUser.
        when (requestCode)
        {
            REQUEST_LOCATION_PERMISSION_ID ->
            {
                Timber.e("Received response for Location permission request.")
                // Granted needs exactly two results, both granted, matching the two permissions
                // asked outside Android Q.
                if ((grantResults.size == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                {
                    Timber.e("Location permission has now been granted.")
                    BusSingleton.getInstance().post(AndroidLocationPermissionStatus.Granted)
                }
                else
                {
                    Timber.e("Location permission was NOT granted.")
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    permissions[0]))
                    {
                        BusSingleton.getInstance().post(AndroidLocationPermissionStatus.NotGranted)
                    }
                    else
                    {
                        SoldelioUtils(this).popUpApp(this
                                .getString(R.string.closing_app_no_location_permission))
                    }
                }
            }
            REQUEST_BACKGROUND_LOCATION_PERMISSION_ID ->
            {
                Timber.e("Received response for Background Location permission request.")
                // Reads indices 0 to 2, matching the three permissions initLocationPermission
                // builds on Android Q.
                if ((grantResults[0] == PackageManager.PERMISSION_GRANTED
                                && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED)
                {
                    Timber.e("Background location permission has now been granted.")
                    BusSingleton.getInstance().post(AndroidLocationPermissionStatus.Granted)
                }
                else
                {
                    Timber.e("Background location permission was NOT granted.")
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    permissions[0]))
                    {
                        BusSingleton.getInstance().post(AndroidLocationPermissionStatus.NotGranted)
                    }
                    else
                    {
                        SoldelioUtils(this).popUpApp(this
                                .getString(R.string.closing_app_no_location_permission))
                    }


                }
            }
            REQUEST_BLUETOOTH_SCAN_PERMISSION_ID ->
            {
                // The first non-granted entry decides the outcome and returns. Example: [GRANTED,
                // DENIED, GRANTED] stops at index 1, and Granted is posted only when no entry is
                // denied. The rationale check always uses permissions[0], whichever entry was
                // denied.
                for (res in grantResults)
                {
                    if (res != PackageManager.PERMISSION_GRANTED)
                    {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                        permissions[0]))
                        {
                            BusSingleton.getInstance()
                                    .post(AndroidBluetoothPermissionStatus.NotGranted)
                            Timber.e("Bluetooth permission was NOT granted.")
                            Toast.makeText(this, R.string.permission_bluetooth_not_granted,
                                    Toast.LENGTH_LONG).show()
                        }
                        else
                        {
                            Timber.e("Bluetooth permission won't be asked again")
                            BusSingleton.getInstance()
                                    .post(AndroidBluetoothPermissionStatus.RejectedByUser)
                        }
                        return
                    }
                }
                Timber.e("Bluetooth permission was granted.")
                BusSingleton.getInstance().post(AndroidBluetoothPermissionStatus.Granted)
            }
            REQUEST_NOTIFICATION_ID ->
            {
                for (res in grantResults)
                {
                    if (res != PackageManager.PERMISSION_GRANTED)
                    {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                        permissions[0]))
                        {
                            BusSingleton.getInstance()
                                    .post(AndroidNotificationsPermissionStatus.NotGranted)
                            Timber.e("Notifications permission was NOT granted.")
                        }
                        else
                        {
                            Timber.e("Notifications permission won't be asked again")
                            BusSingleton.getInstance()
                                    .post(AndroidNotificationsPermissionStatus.RejectedByUser)
                        }
                        return
                    }
                }
                Timber.e("Notifications permission was granted.")
                BusSingleton.getInstance().post(AndroidNotificationsPermissionStatus.Granted)
            }
            REQUEST_ACTIVITY_RECOGNITION_PERMISSION_ID ->
            {
                for (res in grantResults)
                {
                    if (res != PackageManager.PERMISSION_GRANTED)
                    {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                        permissions[0]))
                        {
                            BusSingleton.getInstance()
                                    .post(AndroidActivityRecognitionPermissionStatus.NotGranted)
                            Timber.e("Activity recognition  permission was NOT granted.")
                        }
                        else
                        {
                            Timber.e("Activity recognition permission won't be asked again")
                            BusSingleton.getInstance()
                                    .post(AndroidActivityRecognitionPermissionStatus.RejectedByUser)
                        }
                        return
                    }
                }
                Timber.e("Activity recognition permission was granted.")
                BusSingleton.getInstance()
                        .post(AndroidActivityRecognitionPermissionStatus.Granted)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        splitInstallManager.registerListener(languageRequestListener)
    }

    /**
     * This activity is the ServiceConnection for both the ExplorationService and the
     * MyFirebaseMessagingService binds. Binders of any other type are ignored.
     */
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        Timber.d("Bound to service")


        if (service !is ExplorationService.ExplorationBinder) {
            return
        }
        this.expService = service
        val connected = expService != null
        this.explorationConnectedStream.onNext(connected)
        if(!connected)
            return
        // take() blocks while the queue is empty. Each operation is posted to mHandler so it runs
        // on the activity's looper, not on this thread. If expService has been cleared by the time
        // it runs, the operation goes back to the tail of the queue, so its order relative to
        // later operations can change.
        mConsumerThread = Thread {

            while (!Thread.currentThread().isInterrupted) {
                try {
                    val operation = pendingServiceOperations.take()
                    mHandler!!.post {
                        if (expService == null) pendingServiceOperations.offer(operation)
                        else operation.run()
                    }
                } catch (e: InterruptedException) {
                    return@Thread
                }

            }
            Timber.d("Consumer thread finished.")
        }
        mConsumerThread!!.start()
    }

    /**
     * Only component names containing "ExplorationService" stop the consumer. expService itself is
     * left as it is here.
     */
    override fun onServiceDisconnected(name: ComponentName) {
        if (name.flattenToString().contains("ExplorationService")) {
            Timber.d("Disconnected from service")
            mConsumerThread!!.interrupt()
        }
    }

    override fun onStart() {
        super.onStart()
        countlyTracker.onStart(this)
        setKeyguardFlags()
        // Connections paused in onStop resume here.
        connectionsManager!!.resumeCalls()
        (this.application as SoldelioApp).notifyActivityStarted()
        // Binding happens only when no exploration binder is held and a Firebase user is signed
        // in. If bindService returns false, the same Runnable is retried every 300 ms until it
        // succeeds or the user is signed out. onStop cancels pending retries.
        if (expService == null) {
            val serviceBinder = object : Runnable {
                override fun run() {
                    if (FirebaseAuth.getInstance().currentUser == null) {
                        return
                    }
                    val service = Intent(this@BaseLzActivity,
                            ExplorationService::class.java)
                    Timber.d("Binding to service ExplorationService ...")
                    if (!this@BaseLzActivity.bindService(service, this@BaseLzActivity, Context.BIND_AUTO_CREATE)) {
                        Timber.w("Could not bind to service")
                        mHandler!!.postDelayed(this, 300)
                    }
                }
            }
            serviceBinder.run()
        }

        // Bound through the same ServiceConnection, with the same sign-in check and retry.
        // onServiceConnected's type check ignores this service's binder.
        if (MyFirebaseMessagingService.getInstance() == null) {
            val serviceBinder = object : Runnable {
                override fun run() {
                    if (FirebaseAuth.getInstance().currentUser == null) {
                        return
                    }
                    val service = Intent(this@BaseLzActivity,
                            MyFirebaseMessagingService::class.java)
                    Timber.d("Binding to service MyFirebaseMessagingService ...")
                    if (!this@BaseLzActivity.bindService(service, this@BaseLzActivity, Context.BIND_AUTO_CREATE)) {
                        Timber.w("Could not bind to service")
                        mHandler!!.postDelayed(this, 300)
                    }
                }
            }
            serviceBinder.run()
        }




        (this.application as SoldelioApp).lastStartedActivityClass = this.javaClass
        if(ExplorationService.isExplorationRunning()){
            setVolumeControlStream(AudioManager.STREAM_MUSIC)
        }

    }

    /**
     * When bound, onStop first turns back on any feature the last mask disabled. The mask is then
     * recorded as EXPLORATION_FEATURE_ALL unless features were set as persistent or
     * checkActivityStarted() returns true. After that it unbinds, stops the consumer, clears
     * expService and publishes false.
     */
    override fun onStop() {
        super.onStop()
        countlyTracker.onStop()
        connectionsManager!!.pauseConnections()
        if(expService != null) {
            val lastStartedActivity = (this.application as SoldelioApp).checkActivityStarted();
            resetExplorationFeatures()
            if (!mPersistentFeatures && !lastStartedActivity)
                // EXPLORATION_FEATURE_ALL has every feature bit set, so this call disables
                // nothing. It only clears the persistent flag and stores 0xFFFF as the last mask.
                // It runs directly, not queued, because the service is released right after.
                setExplorationFeaturesNoDelay(
                        BaseLzActivity.EXPLORATION_FEATURE_ALL,
                        false)
            unbindService(this)

            if(mConsumerThread != null) {
                mConsumerThread!!.interrupt()
            }
            this.expService = null
            this.explorationConnectedStream.onNext(false)
        }


        // Drops pending bind retries as well as queued operations already posted but not yet run.
        // Those operations are not put back in the queue.
        mHandler!!.removeCallbacksAndMessages(null)


    }




    /**
     * The promise resolves once pausing is done, when it fails, or when the service is missing.
     */
    fun pauseAnnouncements() : Promise<*, *, *> {
        val deferred = DeferredObject<Any, Any, Any>()
        val activity = this
        // The promise is only ever resolved, never rejected: on success, on failure, and at once
        // when no service is bound at run time. On success, Int.MIN_VALUE is
        // AudioManager.USE_DEFAULT_STREAM_TYPE, so volume keys leave the music stream until
        // resumeAnnouncements.
        pendingServiceOperations.offer(Runnable {
            activity.expService?.pauseAnnouncements()?.done({
                activity.setVolumeControlStream(Int.MIN_VALUE)
                deferred.resolve(null)
            })
            ?.fail({
                deferred.resolve(null)
            })
                ?: deferred.resolve(null)

        })
        return deferred.promise()
    }

    /**
     * As with the other request methods, the listener is called later on mHandler's thread, once
     * the service is bound and earlier queued operations have run.
     */
    fun requestAccessiblePlacesStream(listener: AccessiblePlacesStreamListener) {
        val activity = this
        pendingServiceOperations.offer(Runnable {
            listener.onAccessiblePlacesStream(activity.expService!!.areaReadingsStream())
        })
    }


    /**
     * Keeps only Place items, in reverse order, dropping repeated ids but keeping every place
     * without an id. Example: [A(id1), B(id2), A2(id1), C(null)] gives [C, B, A], because each
     * kept place is inserted at index 0 and A2's id is already in filterIncluded.
     */
    fun requestAnnouncedPlaces(listener: PlaceListListener) {
        val requestAnnouncedPlaces = Runnable {
            val activity = this
            val announced = activity.expService!!.getAnnounceables()
            val sortedList = ArrayList<Place>()
            val filterIncluded = HashSet<String>()
            for ((_, it) in announced.withIndex()) {
                if (it is Place) {
                    if (it.id == null)
                        sortedList.add(0, it)
                    else if (it.id?.let { it1 -> !filterIncluded.contains(it1) }!!) {
                        sortedList.add(0, it)
                        it.id?.let { it1 -> filterIncluded.add(it1) }
                    }
                }
            }

            listener.onPlaceListObtained(sortedList)
        }
        pendingServiceOperations.offer(requestAnnouncedPlaces)
    }

    fun requestExplorationCategoryFilter(listener: ExplorationCategoryFilterListener) {
        val activity = this
        pendingServiceOperations.offer(Runnable {
            listener.onExplorationCategoryFilter(activity.expService!!.getCategoryFilter())
        })
    }

    fun requestExplorationScope(listener: ExplorationScopeListener) {
        val activity = this
        pendingServiceOperations.offer(Runnable {
            listener.onExplorationScope(activity.expService!!.explorationScope)
        })
    }

    fun requestLoadedPlacesStream(listener: LoadedPlacesStreamListener) {
        val activity = this
        pendingServiceOperations.offer(Runnable {
            listener.onLoadedPlacesStream(activity.expService!!.loadedPlacesStream())
        })
    }

    fun requestLocationStream(listener: LocationStreamListener) {
        val activity = this
        pendingServiceOperations.offer(Runnable {
            listener.onLocationStreamObtained(activity.expService!!.locationStream)
        })
    }

    fun requestMessagePointStream(listener: MessagePointStreamListener) {
        val activity = this
        pendingServiceOperations.offer (Runnable {
            listener.onMessagePointStreamObtained(activity.expService!!.getMessagePointStream())
        })
    }

    /**
     * Only turns announcements back on, never off. Each feature whose bit is clear in the last
     * mask is set to true. Example: mask 0x05 (intersections and where-I-am) re-enables places and
     * indoor. The mask is then marked -1. With -1 it returns at once, otherwise expService must be
     * set.
     */
    private fun resetExplorationFeatures(){
        if(mLastExplorationFeaturesSet == -1)
            return

        if(mLastExplorationFeaturesSet and EXPLORATION_FEATURE_INTERSECTIONS == 0){
            expService!!.setAnnounceIntersections(true)
        }
        if(mLastExplorationFeaturesSet and EXPLORATION_FEATURE_PLACES == 0){
            expService!!.setAnnouncePlaces(true)
        }
        if(mLastExplorationFeaturesSet and EXPLORATION_FEATURE_WHERE_I_AM == 0){
            expService!!.setAnnounceWhereIAm(true)
        }
        if(mLastExplorationFeaturesSet and EXPLORATION_FEATURE_INDOOR == 0){
            expService!!.setAnnounceIndoor(true)
        }

        mLastExplorationFeaturesSet = -1
    }

    fun resumeAnnouncements() {
        val activity = this
        // Paired with pauseAnnouncements. Volume keys go back to the music stream after the
        // service resumes.
        pendingServiceOperations.offer(Runnable {
            activity.expService!!.resumeAnnouncements()
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC)
        })
    }
    /**
     * Queued, so the mask is applied only once the service is bound. The persistent flag later
     * decides whether onStop records EXPLORATION_FEATURE_ALL.
     */
    fun setExplorationFeatures(flags: Int, persistent: Boolean) {
        val activity = this

        pendingServiceOperations.offer(Runnable {
            activity.setExplorationFeaturesNoDelay(flags, persistent)
        })
    }


    /**
     * The previous mask is undone first, so masks do not add up. Example: 0x01 followed by 0x02
     * first re-enables places, where-I-am and indoor, then disables intersections, where-I-am and
     * indoor. Features whose bit is set are not touched after that reset.
     */
    private fun setExplorationFeaturesNoDelay(flags: Int, persistent: Boolean) {
        resetExplorationFeatures()
        val activity = this

        if (flags and EXPLORATION_FEATURE_INTERSECTIONS == 0) {
            activity.expService!!.setAnnounceIntersections(false)
        }
        if (flags and EXPLORATION_FEATURE_PLACES == 0) {
            activity.expService!!.setAnnouncePlaces(false)
        }
        if (flags and EXPLORATION_FEATURE_WHERE_I_AM == 0) {
            activity.expService!!.setAnnounceWhereIAm(false)
        }

        if (flags and EXPLORATION_FEATURE_INDOOR == 0) {
            activity.expService!!.setAnnounceIndoor(false)
        }
        mPersistentFeatures = persistent
        mLastExplorationFeaturesSet = flags
    }

    /**
     * Uses a fresh LzPreferences, so a changed setting is picked up. The activity shows over the
     * lock screen and wakes the screen only while exploration runs and the preference allows it.
     * Otherwise show-when-locked is cleared.
     */
    private fun setKeyguardFlags() {
        val showOverLock = LzPreferences(this).showAppOverLockScreen
        if (ExplorationService.isExplorationRunning() && showOverLock) {

            // Android O_MR1 and later use the activity methods and KeyguardManager. Older versions
            // set the equivalent window flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(true)
                setTurnScreenOn(true)
                (getSystemService(KEYGUARD_SERVICE) as KeyguardManager).requestDismissKeyguard(this, null)
            } else {
                window.addFlags(
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                                or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(false)
            } else {
                window.clearFlags(
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                                or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            }
        }
    }


    /**
     * The promise resolves after the service has taken the place, on mHandler's thread. It stays
     * pending while no service is bound.
     */
    fun setTrackedPlace(place: Place?) : Promise<*,*,*>{
        val deferred = DeferredObject<Any, Any, Any>()
        pendingServiceOperations.offer(Runnable {
            expService!!.setPlaceToTrack(place)
            deferred.resolve(null)
        })
        return deferred.promise()
    }

    fun setTrackedVehicle(vehicle: TransportVehicle?) : Promise<*,*,*>{
        val deferred = DeferredObject<Any, Any, Any>()
        pendingServiceOperations.offer(Runnable {
            expService!!.setTransportToTrack(vehicle)
            deferred.resolve(null)
        })
        return deferred.promise()
    }

    /**
     * The session id is stored only if the install starts successfully, so the retry dialog in
     * languageRequestListener can restart that request. Failures are only printed.
     */
    fun startInstallRequest(request: SplitInstallRequest) {
        splitInstallManager.startInstall(request)
                .addOnSuccessListener { sessionId: Int ->
                    requestsMap[sessionId] = request
                }
                .addOnFailureListener { exception: Exception -> exception.printStackTrace() }
    }

    /**
     * Not queued: while no service is bound the call does nothing.
     */
    fun toggleCompassNavigation(place: Place?) {
        expService?.toggleCompassNavigation(place)
    }


    @SuppressLint("CheckResult")
    fun addLocationAquisition(laEntry: LocationAcquisitionEntry){
       pendingServiceOperations.offer(Runnable {
                expService!!.addLocationAcquisition(laEntry)
        })
    }


    /**
     * Assigned in onCreate. The lifecycle callbacks dereference it with !!, so it must not be used
     * before onCreate.
     */
    var connectionsManager: ConnectionsManager? = null
        private set

    /**
     * The base context is first passed through LocaleHelper.onAttach. SplitCompat.install then
     * makes installed split modules and language resources available to this activity.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LocaleHelper().onAttach(newBase))
        SplitCompat.install(this)
    }

    companion object {

        /**
         * Bit flags combined with or and tested with and. A clear bit disables that announcement.
         * NONE disables all four features, and ALL sets the low 16 bits so none is disabled.
         */
        const val EXPLORATION_FEATURE_ALL = 0xFFFF
        const val EXPLORATION_FEATURE_NONE = 0x00
        const val EXPLORATION_FEATURE_INTERSECTIONS = 0x01
        protected const val EXPLORATION_FEATURE_PLACES = 0x02
        protected const val EXPLORATION_FEATURE_WHERE_I_AM = 0x04
        protected const val EXPLORATION_FEATURE_INDOOR = 0x08

        /**
         * Each request code selects one branch of onRequestPermissionsResult.
         */
        private const val REQUEST_LOCATION_PERMISSION_ID = 0
        private const val REQUEST_BACKGROUND_LOCATION_PERMISSION_ID = 2
        private const val REQUEST_BLUETOOTH_SCAN_PERMISSION_ID = 3
        private const val REQUEST_NOTIFICATION_ID = 5
        private const val REQUEST_ACTIVITY_RECOGNITION_PERMISSION_ID = 6


        /**
         * These companion fields are shared by every activity instance in the process, so each
         * guarded setup runs once per process.
         */
        private var databaseIsPersisted = false
        private var subscribedToTopic = false

        /**
         * Defaults come from remote_config_defaults, then values are fetched and activated.
         * Whether the fetch succeeds or not, a false "test_value" afterwards logs
         * remote_config_load_failed to analytics.
         */
        fun initRemoteConfig(context: Context) {

            val remoteConfig = FirebaseRemoteConfig.getInstance()
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults).addOnCompleteListener { task ->
                            Timber.d("Load default config " + task.exception)
            }

            remoteConfig.fetchAndActivate().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Timber.d("Got successful response")
                } else {
                    Timber.d("Remote config fetch failed!")
                }
                if (!(FirebaseRemoteConfig.getInstance().getBoolean("test_value"))) {
                    Timber.i("Not using server config values!")
                    FirebaseAnalytics.getInstance(context).logEvent("remote_config_load_failed", null)
                }
            }


        }


        /**
         * Persistence is switched on and three references kept synced. If any step throws, the
         * exception is recorded and the flag stays false, so a later call tries again.
         */
        fun setDatabasePersisted() {
            if (!databaseIsPersisted) { // needs to be called only once per application
                try {
                    val database = FirebaseDatabase.getInstance()
                    database.setPersistenceEnabled(true)
                    database.getReference("context").keepSynced(true)
                    database.getReference("context/services").keepSynced(true)
                    database.getReference("events").keepSynced(true)
                    databaseIsPersisted = true
                } catch (ex: Exception) {
                    LzCountlyAnalytics.getInstance().recordThrowable(ex)
                }

            }
        }


        /**
         * Subscribes to "android" and to "lang_" plus the device or default language. The flag is
         * set right after the calls are issued, whatever their outcome.
         */
        fun subscribeToTopics() {
            if (!subscribedToTopic) {
                FirebaseMessaging.getInstance().subscribeToTopic("android")
                FirebaseMessaging.getInstance().subscribeToTopic("lang_" + SoldelioUtils.deviceOrDefaultLanguage)
                subscribedToTopic = true
            }
        }

    }
}

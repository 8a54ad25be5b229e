/*
 * Runs a set of device checks and shows their results on one screen: internet, Bluetooth
 * permission and state, location permission and state, a text-to-speech library, a nearby
 * Eddystone beacon and the Firebase connection. onResume resets the hardware flag and calls
 * checkFunctionality, which runs the synchronous checks, folds their results into
 * isHardwareWorking, and starts the asynchronous ones. The asynchronous results arrive through an
 * RxJava subject, the beacon observable and a Firebase listener. Each of these sets its own flag
 * and calls updateUIFromProperty, which shows the success icon only when all four flags are true.
 * checkPhoneInfo then fills in device details and wires up the speech test button.
 */
package com.soldelio.ui.functionalitycheck

import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.soldelio.R
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.LocationStreamListener
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.StyleUtils
import com.soldelio.lib.beacons.EddystoneManager
import com.soldelio.data.routing.LzLocation
import com.soldelio.ui.BaseLzActivity

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import io.reactivex.rxjava3.core.Observable

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

import timber.log.Timber

/**
 * Owns its subscriptions, beacon manager and Firebase listener. onDestroy stops the beacon scan,
 * removes the listener and disposes the speech and location subscriptions.
 */
class FunctionalityCheckActivity : BaseLzActivity() {

    /**
     * Subscription to the TTS library subject. checkTextToSpeech disposes and replaces it.
     */
    private var disposable: Disposable? = null
    /**
     * Subscription to the beacon observable, replaced each time checkEddystoneConnectivity runs.
     */
    private var disposableBeacons: Disposable? = null
    /**
     * One-shot location subscription made in the lastLocationString getter.
     */
    private var disposableLoc: Disposable? = null
    /**
     * Created on the first onResume and reused after that.
     */
    private var eddystoneManager: EddystoneManager? = null
    /**
     * Set only from asynchronous callbacks. onResume does not reset it, so a value from an earlier
     * pass stays until its callback sets it again. The same holds for the next two flags.
     */
    private var eddystoneWorking = false
    private var endpointWorking = false
    private var ttsWorking = false
    /**
     * Kept so the Firebase listener is registered only once and can be removed in onDestroy.
     */
    private var valueEventListener: ValueEventListener? = null

    /**
     * AND of the synchronous checks. It is reset to true on each resume, and once false it stays
     * false for that pass.
     */
    private var isHardwareWorking = true

    /**
     * The Bluetooth row is shown only when Bluetooth is off, with an "off" status.
     */
    private fun checkBluetoothAvailability(): Boolean {
        val bOk: Boolean
        val isBluetoothAvailable = SoldelioUtils(this).isBluetoothAvailable()
        if (isBluetoothAvailable) {
            (findViewById<View>(R.id.bluetooth_layout) as LinearLayout).visibility =
                View.GONE
            bOk = true
        } else {
            (findViewById<View>(R.id.bluetooth_layout) as LinearLayout).visibility =
                View.VISIBLE
            (findViewById<View>(R.id.bluetooth_status) as TextView).setText(R.string.status_off)
            bOk = false
        }
        return bOk
    }

    /**
     * Permission is checked first, and availability is queried only when it is granted. Without
     * permission, only the status text changes here, not the row's visibility.
     */
    private fun checkBluetoothPermissions(): Boolean {
        val bOk: Boolean
        val hasPermission = SoldelioUtils(this).checkBluetoothPermission()
        if (hasPermission) {
            bOk = checkBluetoothAvailability()
        } else {
            (findViewById<View>(R.id.bluetooth_status) as TextView).setText(R.string.permission_location_not_granted)
            bOk = false
        }
        return bOk
    }

    /**
     * Scanning starts if the manager reports a connection, or failing that if location permission
     * is granted. Otherwise the beacon check fails at once.
     */
    private fun checkEddystoneConnectivity(eddystoneManager: EddystoneManager) {
        (findViewById<View>(R.id.bluetooth_packages_layout) as LinearLayout).visibility =
            View.VISIBLE
        if (eddystoneManager.isConnected()) {
            eddystoneManager.startScanning(this)
        } else {
            val soldelioUtils = SoldelioUtils
            val applicationContext = applicationContext
            val hasPermission =
                SoldelioUtils(applicationContext).checkLocationPermission()
            if (hasPermission) {
                eddystoneManager.startScanning(this)
            } else {
                // No scan will run, so the failure is shown now instead of waiting for a beacon.
                eddystoneWorking = false
                updateUIFromProperty()
            }
        }
        // The earlier subscription is dropped, so repeated resumes do not stack beacon handlers.
        val d = disposableBeacons
        d?.dispose()
        // Any non-empty device list counts as success. Empty emissions are ignored, so the flag
        // stays as it was.
        disposableBeacons = eddystoneManager.eddystoneObservable.subscribeBy(
            onNext = { devices ->
                if (devices.isNotEmpty()) {
                    onBeaconDetected()
                }
            })
    }

    /**
     * Without internet, failure is reported directly and no listener is registered.
     */
    private fun checkEndpointReachability(hasInternet: Boolean) {
        if (!hasInternet) {
            (findViewById<View>(R.id.endpoint_connection_status) as TextView).setText(R.string.status_disconnected)
            endpointWorking = false
            updateUIFromProperty()
        } else {
            // Firebase reports its own connection state at this path
            val connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected")
            // Registration happens once per activity. Later resumes rely on the existing listener,
            // whose callbacks keep updating endpointWorking.
            if (valueEventListener == null) {
                val valueEventListener = object : ValueEventListener {
                    // A cancelled listen is treated the same as being disconnected.
                    override fun onCancelled(error: DatabaseError) {
                        (findViewById<View>(R.id.endpoint_layout) as LinearLayout).visibility =
                            View.VISIBLE
                        (findViewById<View>(R.id.endpoint_connection_status) as TextView).setText(
                            R.string.status_disconnected
                        )
                        endpointWorking = false
                        updateUIFromProperty()
                    }

                    override fun onDataChange(snapshot: DataSnapshot) {

                        // The value at .info/connected is read as a Boolean.
                        val connected = snapshot.getValue(Boolean::class.java)!!
                        if (connected) {
                            (findViewById<View>(R.id.endpoint_layout) as LinearLayout).setVisibility(
                                View.GONE
                            )
                            endpointWorking = true
                            updateUIFromProperty()
                        } else {
                            (findViewById<View>(R.id.endpoint_layout) as LinearLayout).setVisibility(
                                View.VISIBLE
                            )
                            (findViewById<View>(R.id.endpoint_connection_status) as TextView).setText(
                                R.string.status_disconnected
                            )
                            endpointWorking = false
                            updateUIFromProperty()
                        }
                    }
                }
                this.valueEventListener = valueEventListener
                connectedRef.addValueEventListener(valueEventListener)
            }
        }
    }

    /**
     * Internet, Bluetooth and location are folded into isHardwareWorking right away. TTS, beacon
     * and endpoint results come later through callbacks.
     */
    private fun checkFunctionality(eddystoneManager: EddystoneManager) {
        val hasInternet = checkInternetConnection()
        // Each check runs on its own line before being folded in, so every row is updated even
        // after an earlier check fails.
        isHardwareWorking = isHardwareWorking and hasInternet
        val hasBluetoothPermissions = checkBluetoothPermissions()
        isHardwareWorking = isHardwareWorking and hasBluetoothPermissions
        val hasLocationPermission = checkLocationPermissions()
        isHardwareWorking = isHardwareWorking and hasLocationPermission
        checkTextToSpeech()
        checkEddystoneConnectivity(eddystoneManager)
        // Connectivity is read again for the endpoint check, which also refreshes the internet
        // row.
        val hasInternetConnection = checkInternetConnection()
        checkEndpointReachability(hasInternetConnection)

        // The screen starts in the not-ok state. It stays there until some callback calls
        // updateUIFromProperty with all four flags true.
        val generalStatusText: TextView = findViewById(R.id.general_status_text)
        val generalStatusImg: ImageView = findViewById(R.id.general_status_img)
        generalStatusImg.setImageDrawable(
            androidx.core.content.ContextCompat.getDrawable(
                this,
                R.drawable.ic_clear_black_24dp
            )
        )
        generalStatusText.setText(R.string.status_everything_not_ok_text)

    }

    /**
     * The internet row is hidden when connected and shown with a "disconnected" status otherwise.
     */
    private fun checkInternetConnection(): Boolean {
        val bOk: Boolean
        val internetOk = SoldelioUtils(this).isConnectedToInternet()
        if (internetOk) {
            (findViewById<View>(R.id.internet_layout) as LinearLayout).visibility =
                View.GONE
            bOk = true
        } else {
            (findViewById<View>(R.id.internet_layout) as LinearLayout).visibility =
                View.VISIBLE
            (findViewById<View>(R.id.internet_status) as TextView).setText(R.string.status_disconnected)
            bOk = false
        }
        return bOk
    }

    /**
     * Checks whether location services are enabled, as distinct from permission, which
     * checkLocationPermissions handles.
     */
    private fun checkLocationAvailability(): Boolean {
        val bOk: Boolean
        val locationEnabled = SoldelioUtils(this).isLocationEnabled()

        if (locationEnabled) {
            (findViewById<View>(R.id.location_permission_layout) as LinearLayout).visibility =
                View.GONE
            bOk = true
        } else {
            (findViewById<View>(R.id.location_permission_layout) as LinearLayout).visibility =
                View.VISIBLE
            (findViewById<View>(R.id.location_permission_status) as TextView).setText(R.string.status_disconnected)
            bOk = false
        }
        return bOk
    }

    /**
     * Unlike the Bluetooth check, this makes the row visible in both failing cases: no permission,
     * or location disabled.
     */
    private fun checkLocationPermissions(): Boolean {
        val bOk: Boolean
        val hasPermission = SoldelioUtils(this).checkLocationPermission()
        if (hasPermission) {
            bOk = checkLocationAvailability()
        } else {
            (findViewById<View>(R.id.location_permission_layout) as LinearLayout).visibility =
                View.VISIBLE
            (findViewById<View>(R.id.location_permission_status) as TextView).setText(R.string.permission_location_not_granted)
            bOk = false
        }
        return bOk
    }

    /**
     * The location field starts with a placeholder, which the lastLocationString subscription
     * replaces when a location arrives.
     */
    private fun checkPhoneInfo() {
        (findViewById<View>(R.id.android_version) as TextView).text =
            Build.VERSION.SDK_INT.toString()
        (findViewById<View>(R.id.phone_model) as TextView).text = deviceName
        (findViewById<View>(R.id.carrier_name) as TextView).text = carrierName

        (findViewById<View>(R.id.network_class) as TextView).text =
            SoldelioUtils(this).getNetworkType()

        (findViewById<View>(R.id.user_location) as TextView).text =
            getString(R.string.unknown_user_location)

        // Reading this property runs its getter, which starts the location request. The value
        // itself is Unit.
        lastLocationString

        (findViewById<View>(R.id.text_to_speech_button) as Button).setOnClickListener {
            // Speech is only spoken on a button press; checkFunctionality checks only that a
            // library is present.
            checkTTSFunctionality()
        }
    }

    /**
     * Any current speech is stopped first, so the test phrase starts right away.
     */
    private fun checkTTSFunctionality() {
        val appTTS = lzApplication.appTTS
        if (null != appTTS) {
            appTTS.stopSpeakMe()
            val speechString: String = getString(R.string.testing_tts)
            // The first lambda handles an error and shows its message. The second runs on success
            // and shows the ok text.
            appTTS.speakMeNow(speechString).subscribeBy(
                {
                    Timber.e(it)
                    (findViewById<View>(R.id.text_to_speech_info) as TextView).text =
                        it.message
                },
                {
                    Timber.d("Hardware: it works!")
                    (findViewById<View>(R.id.text_to_speech_info) as TextView).setText(R.string.tts_status_ok)
                })
        } else {
            // No TTS engine exists on the application, so an "unavailable" text is shown instead.
            val text_to_speech_info =
                findViewById<View>(R.id.text_to_speech_info) as TextView
            text_to_speech_info.setText(R.string.unavailable_info)
        }
    }

    /**
     * The row starts as visible and "off", and is hidden only once a library is reported present.
     */
    private fun checkTextToSpeech() {
        (findViewById<View>(R.id.text_to_speech_layout) as LinearLayout).visibility =
            View.VISIBLE
        (findViewById<View>(R.id.text_to_speech_status) as TextView).setText(R.string.status_off)
        // Any earlier subscription is disposed before a new one is made, so repeated resumes
        // keep a single subscription to the subject.
        disposable?.dispose()
        // Errors are only recorded to analytics, so ttsWorking keeps its previous value.
        disposable = lzApplication.ttsLibrarySubject.subscribeBy(
            onError = { err: Throwable -> LzCountlyAnalytics.getInstance().recordThrowable(err) }, onNext = { ttsLibrary ->
                if (ttsLibrary.isPresent) {
                    (findViewById<View>(R.id.text_to_speech_layout) as LinearLayout).visibility =
                        View.GONE
                    ttsWorking = true
                } else {
                    ttsWorking = false
                }
                updateUIFromProperty()
            })
    }

    /**
     * Uses the SIM operator name, falling back to a placeholder string when it is empty, for
     * example with no SIM.
     */
    private val carrierName: String
        get() {
            val manager =
                getSystemService(TELEPHONY_SERVICE) as TelephonyManager
            var carrierName = manager.simOperatorName
            if (carrierName.isEmpty()) {
                carrierName = getString(R.string.no_carrier_name_detected)
            }
            return carrierName
        }

    /**
     * Avoids repeating the manufacturer. For example, manufacturer "foo" with model "foo X1" gives
     * "Foo X1", while model "Z5" gives "Foo Z5".
     */
    private val deviceName: String
        get() {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            return if (model.lowercase(Locale.getDefault())
                    .contains(manufacturer.lowercase(Locale.getDefault()))
            ) {
                model.replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
                }
            } else {
                "${
                    manufacturer.replaceFirstChar {
                        if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
                    }
                } $model"
            }
        }

    /**
     * A property whose getter has side effects: it requests the location stream and shows one
     * location.
     */
    private val lastLocationString: Unit
        get() {
            requestLocationStream(object : LocationStreamListener {
                override fun onLocationStreamObtained(stream: Observable<LzLocation>) {
                    disposableLoc?.dispose()
                    // skip(1) drops the first emitted location and take(1) keeps only the second,
                    // then completes.
                    disposableLoc = stream
                        .skip(1L)
                        .take(1L)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { location ->
                                val df: NumberFormat = DecimalFormat("#.####")
                                val user_location =
                                    findViewById<View>(R.id.user_location) as TextView
                                val locationText = resources.getString(
                                    R.string.user_location
                                )
                                // The resource string takes two arguments, latitude then
                                // longitude, both as already formatted strings.
                                user_location.text = java.lang.String.format(
                                    locationText,
                                    df.format(location.latitude),
                                    df.format(location.longitude)
                                )
                            }) { err: Throwable ->
                            LzCountlyAnalytics.getInstance().recordThrowable(err)
                        }
                }
            })
        }

    /**
     * Scanning stops after the first detection. The UI work is posted to the main thread because
     * the observable's thread is not set here.
     */
    private fun onBeaconDetected() {
        eddystoneManager?.stopScanning(this)
        runOnUiThread {
            (findViewById<View>(R.id.bluetooth_packages_layout) as LinearLayout).visibility =
                View.GONE
            eddystoneWorking = true
            updateUIFromProperty()
        }
    }

    /**
     * Called in onCreate before setContentView, so the inflated layout uses this theme.
     */
    private fun setAppTheme() {
        val soldelioTheme = StyleUtils(this).getAppTheme()
        setTheme(soldelioTheme)
    }

    /**
     * Success needs all four flags. For example, with TTS, endpoint and hardware ok but no beacon
     * seen yet, the separator stays visible and the not-ok text is shown.
     */
    private fun updateUIFromProperty() {
        val generalStatusText: TextView = findViewById(R.id.general_status_text)
        val generalStatusImg: ImageView = findViewById(R.id.general_status_img)
        if (ttsWorking && eddystoneWorking && endpointWorking && isHardwareWorking) {
            (findViewById<View>(R.id.hardware_separator) as View).visibility =
                View.GONE

            generalStatusImg.setImageDrawable(
                androidx.core.content.ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_check_circle_black_svg
                )
            )
            generalStatusText.setText(R.string.status_everything_ok_text)
        } else {
            (findViewById<View>(R.id.hardware_separator) as View).visibility =
                View.VISIBLE
            generalStatusImg.setImageDrawable(
                androidx.core.content.ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_clear_black_24dp_svg
                )
            )
            generalStatusText.setText(R.string.status_everything_not_ok_text)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme must be set before the content view is inflated.
        setAppTheme()
        setContentView(R.layout.activity_functionallity)
    }

    /**
     * Tears down the scan, the listener and the subscriptions that the checks created.
     */
    override fun onDestroy() {
        super.onDestroy()
        eddystoneManager?.stopScanning(this)

        valueEventListener?.let {
            // The same path the listener was registered on, so it is removed from the right
            // reference.
            FirebaseDatabase.getInstance().getReference(".info/connected").removeEventListener(it)

        }
        disposable?.dispose()
        disposableLoc?.dispose()
    }

    /**
     * Checks run on every resume, so results reflect permissions or settings changed while the
     * screen was away.
     */
    override fun onResume() {
        super.onResume()
        if (null == eddystoneManager) {
            eddystoneManager = EddystoneManager(this@FunctionalityCheckActivity)
        }
        // Reset so that a permission granted since the last pass can turn the hardware flag true
        // again.
        isHardwareWorking = true
        eddystoneManager?.let { checkFunctionality(it) }

        checkPhoneInfo()

    }
}

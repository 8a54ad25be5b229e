/*
 * Records positioning diagnostics for a beacon screen and exposes them as LiveData. Location,
 * floor, beacon and exploration updates come in through the on* methods and the Otto bus, and
 * update fields the UI observes. While logging is toggled on, a main-thread coroutine loop writes
 * one CSV row about every 37 ms into several FileForUpload files. Beacon rows are written as
 * beacon lists arrive, and handleSendLogs uploads every file. startLogs must run before stopLogs
 * or the loop, because it initializes sensorManager and opens the files.
 */
package com.soldelio.ui.beaconslogs

import android.app.Application
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.NetworkCapabilities
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.gson.Gson
import com.soldelio.R
import com.soldelio.data.place.Place
import com.soldelio.data.routing.LzLocation
import com.soldelio.data.routing.toLzLocation
import com.soldelio.data.web.Beacon
import com.soldelio.data.web.MessagePoint
import com.soldelio.lib.BusSingleton
import com.soldelio.lib.FileForUpload
import com.soldelio.lib.SoldelioApp
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.exploration.scope.ExplorationScope

import io.reactivex.rxjava3.core.Observable

import io.reactivex.rxjava3.disposables.CompositeDisposable

import java.net.InetAddress
import java.net.NetworkInterface
import java.net.UnknownHostException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.sql.Date
import java.text.SimpleDateFormat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import com.squareup.otto.Subscribe

import timber.log.Timber

class BeaconsLogsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Parent of every coroutine launched through uiScope; cancelling it in onCleared ends the
     * logging loop.
     */
    private var viewModelJob = Job()

    /**
     * Runs on the main thread, so the logging loop's file writes share that thread with LiveData
     * setValue calls.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main + viewModelJob)

    /**
     * Holds the one-shot subscriptions made by getLocationUpdates; they are kept until onCleared
     * disposes them.
     */
    private val compositeDisp = CompositeDisposable()

    /**
     * Pulsed by each file's callback: set true, then straight back to false, so active observers
     * see one true followed by false.
     */
    private val _showSnackBar = MutableLiveData(false)
    val showSnackBar: LiveData<Boolean>
        get() = _showSnackBar

    /**
     * Holds the simple class name of the last ExplorationScope received.
     */
    val type = MutableLiveData<String>()

    val accuracy = MutableLiveData<Float>()

    /**
     * Display floor name, resolved through the current place's innerFloors map when one matches.
     */
    val floor = MutableLiveData<String?>()

    val beaconList = MutableLiveData<List<Beacon>>(listOf())

    /**
     * Display rows rebuilt from scratch on every onBeaconList call.
     */
    var beaconLog = MutableLiveData<List<BeaconLog>>(listOf())

    var place = MutableLiveData<Place?>()

    /**
     * Case-sensitive substring matched against beacon ids; an empty string turns filtering off.
     */
    var filterBy = ""

    private val _mapLatLng = MutableLiveData<LzLocation?>(null)
    val mapLatLngAsLiveData: LiveData<LzLocation?>
        get() = _mapLatLng

    /**
     * Serializes a small map of OS release, model and a fixed app version to JSON; written into
     * infoFile only at upload time.
     */
    private fun getDeviceInfoFile(): String {
        val infoAsObject = hashMapOf(
            "system_type" to "Android",
            "system_version" to Build.VERSION.RELEASE,
            "device_model" to Build.MODEL,
            "app_version" to "20678"
        )

        val infoAsJson = Gson().toJson(infoAsObject).toString()
        Timber.i("Info: $infoAsJson")
        return infoAsJson
    }

    fun onExplorationScope(e: ExplorationScope) {
        type.value = e::class.java.simpleName
    }

    fun onFilterTextChanged(targetText: CharSequence) {
        filterBy = targetText.toString()
    }

    /**
     * The map position is always updated, but the floor changes only when the instance passed in
     * is already an LzLocation. For example, floor "2" with innerFloors["2"].targetFloorName "P2"
     * gives "P2". With no place, no entry or a null target name, the raw "2" is kept. A null floor
     * is looked up under the "" key.
     */
    fun onLocation(location: Location) {
        _mapLatLng.value = location.toLzLocation()

        if (location is LzLocation) {
            floor.value = place.value?.let {
                it.innerFloors?.get(location.floor ?: "")?.targetFloorName ?: location.floor
            } ?: run {
                location.floor
            }
        }
    }

    fun onPlace(place: Place?) {
        this.place.value = place
    }

    /**
     * Delivered by the bus because init registers this object. It applies the same floor mapping
     * as onLocation, using the beacon's floor.
     */
    @Subscribe
    fun onLastBeaconChange(beacon: Beacon) {
        Timber.d("Last reade beacon changed")
        floor.value = place.value?.let {
            it.innerFloors?.get(beacon.floor ?: "")?.targetFloorName ?: beacon.floor
        } ?: run {
            beacon.floor
        }
    }

    // Sensor related stuff
    private lateinit var sensorManager: SensorManager
    /**
     * These stay null when the device lacks that sensor type, since getDefaultSensor returns null.
     */
    private var sensorAccelerometer: Sensor? = null
    private var sensorMagneticField: Sensor? = null
    private var sensorGyroscope: Sensor? = null
    private var sensorRotation: Sensor? = null

    /**
     * Read by the logging loop, by onBeaconList to decide whether to write beacon rows, and by
     * onCleared to decide whether sensors need unregistering.
     */
    var isLoggingRunning = false

    // Background logs related things
    var lzLocationStream: Observable<LzLocation>? = null

    /**
     * Latest mocked position; string templates write a null value as "null" in the CSV.
     */
    var locSelectedLat: Double? = null
    var locSelectedLng: Double? = null
    var locSelectedAccuracy: Float? = null

    /**
     * Latest fused last-known position, set asynchronously by getLocationUpdates.
     */
    var locGpsLat: Double? = null
    var locGpsLng: Double? = null
    var locGpsAccuracy: Float? = null

    /**
     * Captured once by updateWifiData from init, so every wifi row repeats these values.
     */
    var wifiSSID: String? = null
    var wifiBSSID: String? = null
    var wifiRssi: Int? = null
    var wifiInterface: String? = null
    var connectionType: String? = null
    var isConnected: Boolean? = null

    // Open file related stuff
    internal var mockedLocFile = FileForUpload("mocked_location.csv", getApplication(), {
        _showSnackBar.value = true
        _showSnackBar.value = false
    })

    internal var gpsLocFile = FileForUpload("gps_location.csv", getApplication(), {
        _showSnackBar.value = true
        _showSnackBar.value = false
    })

    internal var wifiFile = FileForUpload("wifi.csv", getApplication(), {
        _showSnackBar.value = true
        _showSnackBar.value = false
    })

    internal var acceFile = FileForUpload("acce.csv", getApplication(), {
        _showSnackBar.value = true
        _showSnackBar.value = false
    })

    internal var gyroFile = FileForUpload("gyro.csv", getApplication(), {
        _showSnackBar.value = true
        _showSnackBar.value = false
    })

    internal var rvFile = FileForUpload("rv.csv", getApplication(), {
        _showSnackBar.value = true
        _showSnackBar.value = false
    })

    var markersFile = FileForUpload("markers.csv", getApplication(), {
        _showSnackBar.value = true
        _showSnackBar.value = false
    })

    internal var beaconsFile = FileForUpload("beacons.csv", getApplication(), {
        _showSnackBar.value = true
        _showSnackBar.value = false
    })

    /**
     * Not opened by startLogs; it is filled only in handleSendLogs, with the device info JSON.
     */
    private var infoFile = FileForUpload("device_info.json", getApplication(), {
        _showSnackBar.value = true
        _showSnackBar.value = false
    })

    /**
     * Service interactions
     */
    init {
        // Registers for bus events such as onLastBeaconChange; onCleared unregisters this.
        BusSingleton.getInstance().register(this)

        // This is the only call to updateWifiData, so the wifi fields reflect the state at
        // construction time.
        updateWifiData()
    }

    /**
     * Location Handling
     */
    internal fun getLocationUpdates() {
        // Called on every logging tick, so a new fused client is obtained each time. Both results
        // arrive through callbacks, so a row written right after this call can still hold values
        // from earlier ticks.
        val fusedLocationClient: FusedLocationProviderClient =
            LocationServices.getFusedLocationProviderClient(getApplication<SoldelioApp>())

        // Without location permission the GPS fields keep their previous values, which are null
        // until a first success.
        if (SoldelioUtils(getApplication<SoldelioApp>().applicationContext).checkLocationPermission()) {
            fusedLocationClient.lastLocation.addOnSuccessListener {
                updateRealLocation(it)
            }
        }

        // take(1) takes a single location per call; every call adds one more disposable to
        // compositeDisp.
        lzLocationStream?.take(1)
            ?.subscribe { location ->
                updateMockedLocation(location)
            }?.let { locationDisposable ->
                compositeDisp.add(locationDisposable)
            }
    }

    /**
     * Uses postValue, which is allowed from any thread, because this runs in a stream subscriber.
     * A null location leaves the selected coordinates unchanged.
     */
    private fun updateMockedLocation(location: Location?) {
        Timber.e("Updating mocked location")
        location?.let {
            locSelectedLat = it.latitude
            locSelectedLng = it.longitude
            locSelectedAccuracy = it.accuracy

            _mapLatLng.postValue(it.toLzLocation())
        }

        if (location is LzLocation) {
            Timber.e("Updating floor from a LzLocation update")
            floor.postValue(
                place.value?.let {
                    it.innerFloors?.get(location.floor ?: "")?.targetFloorName
                        ?: location.floor
                } ?: run {
                    location.floor
                }
            )
        }
    }

    /**
     * A null location clears all three GPS fields to null rather than keeping the old values.
     */
    private fun updateRealLocation(location: Location?) {
        locGpsLat = location?.latitude
        locGpsLng = location?.longitude
        locGpsAccuracy = location?.accuracy
    }

    /**
     * Reads Wi-Fi details through WifiManager below Android 12 and through NetworkCapabilities
     * from Android 12 on. It fills the wifi and connection fields, and only UnknownHostException
     * is caught.
     */
    private fun updateWifiData() {
        // Wifi Information
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            try {
                val context = getApplication<SoldelioApp>().applicationContext
                val wifiManager: WifiManager =
                    context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiInfo = wifiManager.connectionInfo
                wifiSSID = wifiInfo.ssid
                wifiBSSID = wifiInfo.bssid
                wifiRssi = wifiInfo.rssi
                // The int address is stored low byte first, hence LITTLE_ENDIAN. For example,
                // 0x0100A8C0 becomes the bytes C0 A8 00 01, which is 192.168.0.1.
                val ipAddress: ByteArray =
                    ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(wifiInfo.ipAddress).array()
                // The name stays null when no interface owns that address.
                wifiInterface = InetAddress.getByAddress(ipAddress).let {
                    NetworkInterface.getByInetAddress(it)?.displayName
                }

                connectionType =
                    SoldelioUtils(getApplication<SoldelioApp>().applicationContext).getNetworkType()
                isConnected =
                    SoldelioUtils(getApplication<SoldelioApp>().applicationContext).isConnectedToInternet()
            } catch (e: UnknownHostException) {
                Timber.d(e, "Error while trying to access to wifi data")
            }
        } else {
            try {
                val context = getApplication<SoldelioApp>().applicationContext
                val connManager: ConnectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val network = connManager.activeNetwork
                val capabilities: NetworkCapabilities? =
                    connManager.getNetworkCapabilities(network)

                // transportInfo is only a WifiInfo on Wi-Fi, so other transports are skipped.
                if (capabilities != null && capabilities.transportInfo is WifiInfo) {
                    val wifiInfo: WifiInfo = capabilities.transportInfo as WifiInfo
                    wifiSSID = wifiInfo.ssid
                    wifiBSSID = wifiInfo.bssid
                    wifiRssi = wifiInfo.rssi

                    val linkProperties: LinkProperties? =
                        connManager.getLinkProperties(network)

                    // Prefers the second link address and falls back to the first; with no link
                    // properties the interface name is null.
                    wifiInterface = (linkProperties?.linkAddresses?.getOrNull(1)
                        ?: linkProperties?.linkAddresses?.firstOrNull())?.address?.let {
                        NetworkInterface.getByInetAddress(it)?.displayName
                    }
                }

                // Set whether or not the active network is Wi-Fi; only the Wi-Fi fields depend on
                // the check above.
                connectionType =
                    SoldelioUtils(getApplication<SoldelioApp>().applicationContext).getNetworkType()
                isConnected =
                    SoldelioUtils(getApplication<SoldelioApp>().applicationContext).isConnectedToInternet()
            } catch (e: UnknownHostException) {
                Timber.d(e, "Error while trying to access to wifi data")
            }
        }
    }

    /**
     * Logs
     */
    private fun getLogLine(data: Array<String>, timestamp: Long = System.currentTimeMillis()): String {
        // Timestamps use ISO-8601 with milliseconds and a zone offset, and the fields are joined
        // with commas, so ["1.5","2.0","null"] becomes "1.5,2.0,null". A new formatter is built on
        // each call.
        val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
        val timestampAsString = df.format(Date(timestamp))

        return LogLine(timestampAsString, data.joinToString(",")).toString()
    }

    /**
     * Open the log files, register the sensors and start writing the logs
     */
    private fun startLogs() {
        // Opens the eight CSV files but not infoFile; the loop's header and row writes rely on
        // this happening first.
        mockedLocFile.openOrCreate()
        gpsLocFile.openOrCreate()
        wifiFile.openOrCreate()
        acceFile.openOrCreate()
        gyroFile.openOrCreate()
        rvFile.openOrCreate()
        markersFile.openOrCreate()
        beaconsFile.openOrCreate()

        // This is the only assignment of the lateinit sensorManager; stopLogs and onCleared must
        // not run before it.
        sensorManager = getApplication<SoldelioApp>()
            .getSystemService(Context.SENSOR_SERVICE) as SensorManager

        sensorAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        sensorMagneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        sensorGyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
        sensorRotation = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)

        sensorManager.registerListener(
            BeaconSensorLogs.sensorEventListenerAccelerometer,
            sensorAccelerometer,
            SensorManager.SENSOR_DELAY_FASTEST,
        )

        sensorManager.registerListener(
            BeaconSensorLogs.sensorEventListenerMagnetometer,
            sensorMagneticField,
            SensorManager.SENSOR_DELAY_FASTEST,
        )

        sensorManager.registerListener(
            BeaconSensorLogs.sensorEventListenerGyroscope,
            sensorGyroscope,
            SensorManager.SENSOR_DELAY_FASTEST,
        )

        sensorManager.registerListener(
            BeaconSensorLogs.sensorEventListenerRotationVector,
            sensorRotation,
            SensorManager.SENSOR_DELAY_FASTEST,
        )

        // Start the actual logs
        writeLogs()
    }

    /**
     * Unregister sensors and close the opened files.
     */
    private fun stopLogs() {
        sensorManager.unregisterListener(BeaconSensorLogs.sensorEventListenerAccelerometer)
        sensorManager.unregisterListener(BeaconSensorLogs.sensorEventListenerMagnetometer)
        sensorManager.unregisterListener(BeaconSensorLogs.sensorEventListenerGyroscope)
        sensorManager.unregisterListener(BeaconSensorLogs.sensorEventListenerRotationVector)

        // The files are closed after the sensors are unregistered; infoFile is left alone here.
        mockedLocFile.close()
        gpsLocFile.close()
        wifiFile.close()
        acceFile.close()
        gyroFile.close()
        rvFile.close()
        markersFile.close()
        beaconsFile.close()
    }

    /***
     * Write the headers of each file, then every 37 ms, while logging runs,
     * update the location and write a new line to each file.
     */
    private fun writeLogs() {
        // Headers are written once per start, then rows are written until the flag clears or
        // viewModelJob is cancelled.
        uiScope.launch {
            // Launched as a child of uiScope, so cancelling viewModelJob in onCleared stops this
            // loop, as does isLoggingRunning going false.
            launch {
                // Writing headers for each file
                mockedLocFile.writeNewLine(
                    "timestamp,loc_selected_lat,loc_selected_lng,accuracy\n")
                gpsLocFile.writeNewLine(
                    "timestamp,loc_gps_lat,loc_gps_lng,accuracy\n")
                wifiFile.writeNewLine(
                    "timestamp,wifi_interface,is_connected,connection_type,wifi_ssid,wifi_bssid," +
                        "rssi\n",
                )
                acceFile.writeNewLine("timestamp,x,y,z\n")
                gyroFile.writeNewLine("timestamp,x,y,z\n")
                rvFile.writeNewLine("timestamp,x,y,z,cos(theta/2),heading_accuracy\n")
                beaconsFile.writeNewLine("timestamp,id,rssi,distance\n")
                markersFile.writeNewLine(
                    "timestamp,loc_selected_description,loc_selected_lat,loc_selected_lng\n")

                while (isLoggingRunning) {
                    delay(37)
                    // A second check after the delay, so a stop that happens while sleeping does
                    // not produce a write to closed files.
                    if (!isLoggingRunning) break
                    getLocationUpdates()
                    Timber.d("Writing a new log line")
                    mockedLocFile.writeNewLine(
                        getLogLine(arrayOf(
                            "$locSelectedLat",
                            "$locSelectedLng",
                            "$locSelectedAccuracy",
                        )),
                    )
                    gpsLocFile.writeNewLine(
                        getLogLine(arrayOf(
                            "$locGpsLat",
                            "$locGpsLng",
                            "$locGpsAccuracy",
                        )),
                    )
                    // Repeats the values captured at construction by updateWifiData.
                    wifiFile.writeNewLine(
                        getLogLine(arrayOf(
                            "$wifiInterface",
                            "$isConnected",
                            "$connectionType",
                            "$wifiSSID",
                            "$wifiBSSID",
                            "$wifiRssi",
                        ))
                    )
                    // The sensor lines come prebuilt from BeaconSensorLogs and are written as they
                    // stand, without getLogLine's timestamp; the magnetometer has no file here.
                    acceFile.writeNewLine(
                        BeaconSensorLogs.acceLine,
                    )
                    gyroFile.writeNewLine(
                        BeaconSensorLogs.gyroLine,
                    )
                    rvFile.writeNewLine(
                        BeaconSensorLogs.rvLine,
                    )
                }
            }
        }
    }

    /**
     * UPLOAD ALL LOGS
     */
    fun handleSendLogs(description: String) {
        // Uploads the CSV files in their current state. infoFile alone is written and closed just
        // before its own upload.
        mockedLocFile.upload(description)
        gpsLocFile.upload(description)
        wifiFile.upload(description)
        acceFile.upload(description)
        gyroFile.upload(description)
        rvFile.upload(description)
        beaconsFile.upload(description)
        markersFile.upload(description)

        infoFile.writeNewLine(getDeviceInfoFile())
        infoFile.close()
        infoFile.upload(description)
    }

    /**
     * START / STOP LOGS
     */
    var logsButtonText: MutableLiveData<String> =
        MutableLiveData(getApplication<SoldelioApp>().getText(R.string.start_logs).toString())

    fun handleToggleLogs() {
        if (isLoggingRunning) {
            // stopLogs closes the files before the flag clears; the loop checks the flag again
            // after each delay, so it writes nothing more.
            stopLogs()
            // Cleared after stopLogs, so onCleared will not unregister the sensors a second time.
            isLoggingRunning = false

            logsButtonText.value = getApplication<SoldelioApp>().getText(R.string.start_logs)
                .toString()
        } else {
            // The flag is set after startLogs, yet the loop still sees true. The loop's launch on
            // Dispatchers.Main is queued and does not run until this main-thread call returns.
            startLogs()
            isLoggingRunning = true

            logsButtonText.value = getApplication<SoldelioApp>().getText(R.string.stop_logs)
                .toString()
        }
    }

    /**
     * Handle consumable resources
     */

    private var messagePoints: List<MessagePoint> = listOf()

    /**
     * Used only to look up each beacon's default message in onBeaconList.
     */
    fun onMessagePoints(messagePoints: List<MessagePoint>) {
        this.messagePoints = messagePoints
    }

    /**
     * Posts the filtered list sorted by ascending distance. With filter "A1", the ids "A12", "B3"
     * and null leave only "A12"; a null id never matches a non-empty filter.
     */
    fun onBeaconList(beaconArrayList: List<Beacon>) {
        if (filterBy.count() > 0) {
            beaconList.postValue(
                beaconArrayList.filter {
                    it.id?.contains(filterBy) == true
                }.sortedBy {
                    it.distance
                }.toList(),
            )
        } else {
            beaconList.postValue(
                beaconArrayList.sortedBy {
                    it.distance
                }.toList(),
            )
        }

        val logList = mutableListOf<BeaconLog>()
        // Walks the same filtered and sorted list that was just posted.
        (if (filterBy.count() > 0) {
            beaconArrayList.filter { it.id?.contains(filterBy) == true }
        } else {
            beaconArrayList
        }).sortedBy { it.distance }.forEach {
            // Each beacon row gets its own timestamp, so rows in one batch can differ by a few
            // milliseconds.
            val currentDate = System.currentTimeMillis()

            val beaconId = "BeaconId: ${it.id}"
            // Uses the default locale, so 1.23456 shows as "1.235" or with a comma, depending on
            // the device.
            val distance = "Distance ${"%.3f".format(it.distance)}"
            val txPower = "txPower: ${it.txPower}"
            val radius = "Radius: ${it.messagePoint?.detectionRadius}"
            val defaultMessage =
                messagePoints.find {
                    message -> message.associatedBeacon == it.id
                }?.defaultMessage?.toString().orEmpty()

            // Beacon rows are written from this callback rather than from the loop, so their rate
            // follows beacon updates.
            if (isLoggingRunning) {
                beaconsFile.writeNewLine(
                    getLogLine(
                        arrayOf(
                            it.id ?: "",
                            "${it.rssi}",
                            "${it.distance}",
                        ),
                        timestamp = currentDate,
                    ),
                )
            }

            logList.add(
                BeaconLog(
                    beaconId,
                    defaultMessage,
                    distance,
                    txPower,
                    radius,
                ),
            )
        }
        beaconLog.postValue(logList.toList())
    }

    override fun onCleared() {
        super.onCleared()
        // Cancelling the job ends the logging loop before the files are closed below.
        viewModelJob.cancel()
        compositeDisp.dispose()
        BusSingleton.getInstance().unregister(this)
        // The guard matters because sensorManager is lateinit; reading it before startLogs has
        // ever run would throw.
        if (isLoggingRunning) {
            sensorManager.unregisterListener(BeaconSensorLogs.sensorEventListenerAccelerometer)
            sensorManager.unregisterListener(BeaconSensorLogs.sensorEventListenerMagnetometer)
            sensorManager.unregisterListener(BeaconSensorLogs.sensorEventListenerGyroscope)
            sensorManager.unregisterListener(BeaconSensorLogs.sensorEventListenerRotationVector)
        }

        // All nine files are closed here whether or not logging was ever started.
        acceFile.close()
        gyroFile.close()
        rvFile.close()
        gpsLocFile.close()
        mockedLocFile.close()
        wifiFile.close()
        infoFile.close()
        markersFile.close()
        beaconsFile.close()
        Timber.e("ViewModel cleared")
    }
}

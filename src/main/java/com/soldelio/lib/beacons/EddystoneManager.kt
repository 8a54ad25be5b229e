/*
 * Clients register with startScanning and leave with stopScanning; the first one starts a
 * one-second ticker and a low-latency LE scan filtered to the Eddystone service, and the last one
 * leaving stops both and forgets every beacon. Scan callbacks parse UID frames into heard, one
 * entry per beacon. Each tick drops entries older than three seconds, emits the rest nearest first
 * on eddystoneObservable, and restarts the scan if it is not running while Bluetooth is on and
 * clients remain. After onDestroy the observable emits nothing more.
 */
package com.soldelio.lib.beacons

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.ParcelUuid
import com.soldelio.data.EddystoneDeviceFix
import com.soldelio.lib.LzCountlyAnalytics
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.math.pow

/**
 * Scans for Eddystone-UID beacons over Bluetooth LE while at least one client wants it, and
 * publishes, once a second, the beacons heard in the last few seconds.
 */
class EddystoneManager(context: Context) {
    /**
     * Keeps the application context when there is one, so a long-lived manager does not hold an
     * Activity.
     */
    private val context = context.applicationContext ?: context
    /**
     * A set, so registering the same client twice counts once and a single stopScanning removes
     * it.
     */
    private val clients = ConcurrentHashMap.newKeySet<Any>()
    /**
     * Written by scan callbacks and pruned and read on the interval's computation thread, hence a
     * concurrent map.
     */
    private val heard = ConcurrentHashMap<String, IEddystoneDevice>()
    /**
     * A PublishSubject, so a new subscriber gets only later lists, the next one within a second
     * while the ticker runs.
     */
    private val devicesSubject = PublishSubject.create<List<IEddystoneDevice>>()
    private var ticker: Disposable? = null
    /**
     * True only after startScan returned without throwing; stopAll calls stopScan only when it is
     * set.
     */
    private var scanning = false

    val eddystoneObservable: Observable<List<IEddystoneDevice>>
        get() = devicesSubject

    private val bluetoothAdapter
        get() = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            onResult(result)
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            results.forEach { onResult(it) }
        }

        // Clearing the flag lets the next publish tick try startLeScan again.
        override fun onScanFailed(errorCode: Int) {
            LzCountlyAnalytics.getInstance().recordThrowable(IllegalStateException("Eddystone scan failed: $errorCode"))
            scanning = false
        }
    }

    /**
     * Whether Bluetooth is on, so that scanning can work.
     */
    fun isConnected(): Boolean = bluetoothAdapter?.isEnabled == true

    @Synchronized
    fun startScanning(client: Any) {
        clients.add(client)
        if (ticker == null) {
            ticker = Observable.interval(PUBLISH_INTERVAL_MS, TimeUnit.MILLISECONDS).subscribe { publish() }
        }
        if (!scanning) startLeScan()
    }

    @Synchronized
    fun stopScanning(client: Any) {
        clients.remove(client)
        // Removing one client while others remain leaves the scan and ticker running.
        if (clients.isEmpty()) stopAll()
    }

    @Synchronized
    fun onDestroy() {
        clients.clear()
        stopAll()
        // A completed subject ignores later onNext calls, so a restart after this emits nothing.
        devicesSubject.onComplete()
    }

    @SuppressLint("MissingPermission")
    private fun stopAll() {
        ticker?.dispose()
        ticker = null
        // Forgetting beacons here keeps a later restart from emitting stale fixes.
        heard.clear()
        if (scanning) {
            try {
                // stopScan may throw SecurityException without the Bluetooth permission; it is
                // recorded and the flag is still cleared.
                bluetoothAdapter?.bluetoothLeScanner?.stopScan(scanCallback)
            } catch (e: SecurityException) {
                LzCountlyAnalytics.getInstance().recordThrowable(e)
            }
            scanning = false
        }
    }

    @SuppressLint("MissingPermission")
    private fun startLeScan() {
        // No adapter, Bluetooth off or no LE scanner: returns without setting scanning, so the
        // next publish tick tries again.
        val scanner = bluetoothAdapter?.takeIf { it.isEnabled }?.bluetoothLeScanner ?: return
        val filter = ScanFilter.Builder().setServiceUuid(EDDYSTONE_SERVICE_UUID).build()
        val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        try {
            scanner.startScan(listOf(filter), settings, scanCallback)
            scanning = true
        } catch (e: SecurityException) {
            LzCountlyAnalytics.getInstance().recordThrowable(e)
        }
    }

    private fun onResult(result: ScanResult) {
        // Advertisements without service data under the Eddystone UUID are ignored.
        val data = result.scanRecord?.getServiceData(EDDYSTONE_SERVICE_UUID) ?: return
        // UID frame: type 0x00, calibrated power at 0 m, 10-byte namespace, 6-byte instance.
        if (data.size < 18 || data[0].toInt() != 0x00) return
        // The byte is signed, so toInt keeps negative dBm values; the byte 0xEB becomes -21.
        val txPower = data[1].toInt()
        // Bytes 2 to 11 and 12 to 17 as lowercase hex, giving ids of 20 and 12 characters.
        val namespace = hex(data, 2, 12)
        val instanceId = hex(data, 12, 18)
        // For txPower -21 and rssi -72, distance gives 10^((-21 - 41 + 72) / 20) = 10^0.5, about
        // 3.2 m; rssi -62 gives exactly 1 m.
        val device = EddystoneDeviceFix.builder()
            .namespace(namespace)
            .instanceId(instanceId)
            .rssi(result.rssi)
            .txPower(txPower)
            .distance(distance(txPower, result.rssi))
            .timestamp(System.currentTimeMillis())
            .build()
        // Keyed by both ids together, so a new fix of the same beacon replaces the older one.
        heard["$namespace$instanceId"] = device
    }

    private fun publish() {
        if (!scanning && isConnected() && clients.isNotEmpty()) startLeScan()
        val oldest = System.currentTimeMillis() - KEEP_HEARD_MS
        // With KEEP_HEARD_MS at 3000, a beacon last heard at t = 10 000 ms is dropped at the first
        // tick after t = 13 000.
        heard.values.removeIf { it.timestamp < oldest }
        // An empty list is still emitted when nothing was heard recently, so subscribers see
        // beacons disappear.
        devicesSubject.onNext(heard.values.sortedBy { it.distance })
    }

    companion object {
        private val EDDYSTONE_SERVICE_UUID = ParcelUuid.fromString("0000FEAA-0000-1000-8000-00805F9B34FB")
        private const val PUBLISH_INTERVAL_MS = 1000L
        private const val KEEP_HEARD_MS = 3000L

        /** Signal lost over the first metre, from the 0 m calibration to 1 m. */
        private const val LOSS_AT_ONE_METER = 41

        /**
         * Each byte becomes two lowercase hex digits; the end index is exclusive.
         */
        private fun hex(bytes: ByteArray, from: Int, to: Int) =
            (from until to).joinToString("") { String.format("%02x", bytes[it]) }

        /**
         * Log-distance path loss with exponent 2: the distance in metres at which the calibrated
         * power falls to the received one.
         */
        fun distance(txPower: Int, rssi: Int): Double =
            10.0.pow((txPower - LOSS_AT_ONE_METER - rssi) / 20.0)
    }
}

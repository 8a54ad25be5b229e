package com.soldelio.lib.exploration

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.soldelio.data.EddystoneDeviceFix
import com.soldelio.lib.SoldelioApp
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.beacons.IEddystoneDevice
import durdinapps.rxfirebase2.RxFirebaseDatabase
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.ReplaySubject
import io.reactivex.rxjava3.subjects.Subject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.rx3.asObservable
import org.joda.time.Instant
import timber.log.Timber
import java.util.concurrent.TimeUnit
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.properties.Delegates

class EddystoneSimulator {
    /**
     * Starts at -1, so nothing is emitted until a step method runs; the setter pushes only
     * non-negative indexes into currentIdSubject.
     */
    private var currentSimulationIndex: Int by Delegates.observable(-1) {
            _, _, newv ->
        if (newv >= 0) {
            currentIdSubject.onNext(simulatedIDs[newv])
        }
    }
    /**
     * Read on every one-second tick in ID mode; when false the ticks keep coming but carry empty
     * lists. URL mode does not read it.
     */
    var enabled: Boolean = true

    /**
     * Each pair is an ID and a distance; IDs taken from preferences all get distance 1.0.
     */
    private val simulatedIDs: MutableList<Pair<String, Double>> = ArrayList()
    /**
     * Replay size 1 means a late subscriber still gets the current ID at once.
     */
    private val currentIdSubject: Subject<Pair<String, Double>> =
        ReplaySubject.createWithSize(1)
    val currentIdObservable: Observable<Pair<String, Double>> = currentIdSubject
    private val currentTimestampSubject: Subject<List<Pair<String, Double>>> = ReplaySubject.createWithSize(1)

    val currentTimestampObservable: Observable<List<Pair<String, Double>>> = currentTimestampSubject
    /**
     * Keyed by the CSV's first column, in order of first appearance; each value lists (beacon ID,
     * third-column integer) for rows sharing that timestamp.
     */
    private val simulatedTimestamp: MutableMap<String, MutableList<Pair<String, Int>>> = mutableMapOf()
    /**
     * Null when there is no app context or no stored value, which means ID mode with an empty
     * list.
     */
    private val beaconsRawSet: String? = SoldelioApp.appContext?.let {LzPreferences(it).beaconsRawSet}

    /**
     * The first call for an ID builds a one-shot database read; later calls for that ID reuse the
     * same observable.
     */
    private val idToObservableMap: MutableMap<String, Observable<DataSnapshot>> = mutableMapOf()

    init {
        if (beaconsRawSet != null) {
            if (beaconsRawSet.startsWith("gs://")) {
                getBeaconsFromURL(beaconsRawSet)
            } else {
                // Spaces are stripped before splitting, so "a, b" yields "a" and "b".
                for (beacon in beaconsRawSet
                    .replace(" ", "")
                    .split(",")
                ) {
                    simulatedIDs.add(Pair(beacon, 1.0))
                }
            }
        }
    }

    /**
     * Keeps instance, rssi and distance but stamps the current time, so each tick looks like a new
     * sighting.
     */
    private fun copyEddystoneDevice(eddystoneDevice: EddystoneDeviceFix): EddystoneDeviceFix {
        return makeEddystoneDevice(
            eddystoneDevice.instanceId,
            eddystoneDevice.rssi,
            eddystoneDevice.distance,
            System.currentTimeMillis()
        )

    }

    private fun getBeaconInstance(id: String): Observable<String> {
        if (!idToObservableMap.containsKey(id)) {
            val db = FirebaseDatabase.getInstance()
            val myRef = db.getReference("beacons/$id/beacon_instance")
            idToObservableMap[id] = RxFirebaseDatabase.observeSingleValueEvent(myRef).toObservable().take(1)
        }
        // The cast throws on a null or non-string value, which reaches subscribers as an error.
        return idToObservableMap[id]!!.map { dataSnapshot -> dataSnapshot.value as String }
    }

    private fun getBeaconsFromURL(url: String) {
        val storage = FirebaseStorage.getInstance()
        val storageRef = storage.getReferenceFromUrl(url)
        // A larger file makes getBytes fail, and only the failure log runs.
        val oneMegabyte: Long = 1024 * 1024
        val task = storageRef.getBytes(oneMegabyte)
        task.addOnSuccessListener { bytes ->
            val content = bytes.toString(Charsets.UTF_8)
            // First row is the header
            for (row in content.split("\n").drop(1)) {
                val columns = row.split(",")
                // Shorter rows are skipped, such as the empty one after a trailing newline; the
                // fourth column is never read.
                if (columns.size < 4) {
                    continue
                }
                val timestamp = columns[0]
                val beaconID = columns[1]
                val timeLapsed = columns[2].toInt()
                val value: Pair<String, Int> = Pair(beaconID, timeLapsed)
                if (simulatedTimestamp.containsKey(timestamp)) {
                    simulatedTimestamp[timestamp]?.add(value)
                } else {
                    simulatedTimestamp[timestamp] = mutableListOf(value)
                }
            }
        }.addOnFailureListener { Timber.i("Couldn't load logs info") }
    }

    /**
     * Each new ID cancels the previous lookup and ticker through switchMap; the first tick comes
     * one second after the instance resolves.
     */
    private fun simulationUsingIds(): Observable<List<IEddystoneDevice>> {
        return currentIdObservable.switchMap { pair: Pair<String, Double> ->
            getBeaconInstance(
                pair.first
            ).map { instanceId: String -> makeEddystoneDevice(instanceId, pair.second, System.currentTimeMillis()) }
        }.switchMap { eddystoneDevice: EddystoneDeviceFix ->
            Observable.interval(1L, TimeUnit.SECONDS).map {
                if (enabled) listOf(copyEddystoneDevice(eddystoneDevice) as IEddystoneDevice) else listOf()
            }
        }
    }

    private fun simulationUsingTimestamp(): Observable<List<IEddystoneDevice>> {
        // Starts 2 s after subscription; if the download has not filled the map by then, the flow
        // ends without emitting.
        fun getRawBeaconsPerTimestamp() = flow {
                delay(2000)
                val allTimeStamps = simulatedTimestamp.keys.toList()
                if (allTimeStamps.isEmpty()) {
                    Timber.d("Wrong parse for timestamps")
                    return@flow
                }
                // The first key is the baseline, so its batch is emitted without extra wait; with
                // keys 10:00:00 and 10:00:03 the second batch follows 3000 ms later.
                var currentTimestamp = Instant.parse(allTimeStamps[0])
                for (timestampIndex in allTimeStamps.indices) {
                    val nextTimestamp = Instant.parse(allTimeStamps[timestampIndex])
                    val millis = nextTimestamp.millis - currentTimestamp.millis
                    // Equal or earlier timestamps are emitted right away instead of waiting.
                    if (0L < millis) {
                        delay(millis)
                    }
                    currentTimestamp = nextTimestamp
                    emit(simulatedTimestamp[allTimeStamps[timestampIndex]]!!)
                }
            }

        val scope = CoroutineScope(Dispatchers.Default)
        val timestampRawBeacons = getRawBeaconsPerTimestamp().asObservable(scope.coroutineContext)
        // Each batch becomes one list once every beacon's instance lookup has delivered its single
        // value.
        return timestampRawBeacons.flatMap { pairs ->
            Observable.combineLatest(
                pairs.map { (instanceID, rssi) ->
                    getBeaconInstance(instanceID).map {
                        // The third CSV column is used as the rssi here, with distance fixed at
                        // 1.2.
                        makeEddystoneDevice(it, rssi, 1.2, System.currentTimeMillis())
                    }.take(1)

                }
            ) { it.toList() as List<IEddystoneDevice> }
        }
    }


    /**
     * Each read builds a new pipeline, so separate subscribers do not share ticks or timers.
     */
    val eddystoneSimulationObservable: Observable<List<IEddystoneDevice>>
        get() {
            return if (!usingUrl()) {
                simulationUsingIds()
            } else {
                simulationUsingTimestamp()
            }
        }

    /**
     * False when no setting is stored.
     */
    fun usingUrl(): Boolean = beaconsRawSet?.startsWith("gs://") ?: false

    fun toggle() {
        enabled = !enabled
    }

    fun turnOff() {
        enabled = false
    }

    fun turnOn() {
        enabled = true
    }

    fun onNextSimulationBeacon() {
        // The index wraps to 0 after the last ID. With no IDs (none set, or URL mode) there is
        // nothing to step to.
        if (simulatedIDs.isEmpty()) return
        currentSimulationIndex = (currentSimulationIndex + 1) % simulatedIDs.size
    }

    fun onPrevSimulationBeacon() {
        // Stepping back from -1 goes to the last ID. With no IDs the index stays -1, since size -
        // 1 is -1 and the setter ignores it. With three IDs, index 0 goes to (0 + 3 - 1) % 3 = 2.
        currentSimulationIndex = if (currentSimulationIndex < 0) {
            simulatedIDs.size - 1
        } else {
            (currentSimulationIndex + simulatedIDs.size - 1) % simulatedIDs.size
        }
    }

    /**
     * Returns the subject for pushing test devices, paired with a hidden view that is subscribed
     * and observed on the given scheduler; hide keeps consumers from casting it back to the
     * subject.
     */
    fun getTestEddystoneObservable(scheduler: Scheduler): Pair<Subject<EddystoneDeviceFix>, Observable<EddystoneDeviceFix>> {
        val testEddystoneSubject:
                Subject<EddystoneDeviceFix> = PublishSubject.create()
        val observable: Observable<EddystoneDeviceFix> =
            testEddystoneSubject.hide().subscribeOn(scheduler).observeOn(scheduler)

        return Pair(testEddystoneSubject, observable)
    }

    companion object {
        private lateinit var privateInstance: EddystoneSimulator
        /**
         * Creates the instance on the first call and returns that same one afterwards.
         */
        fun getInstance(): EddystoneSimulator {
            if (!(::privateInstance.isInitialized)) {
                privateInstance = EddystoneSimulator()
            }
            return privateInstance
        }

        /**
         * Derives rssi from distance through getRssiFromDistance before building.
         */
        fun makeEddystoneDevice(
            instanceId: String,
            distance: Double = 1.2,
            timestamp: Long = System.currentTimeMillis()
        ): EddystoneDeviceFix {
            return makeEddystoneDevice(
                instanceId,
                getRssiFromDistance(distance),
                distance,
                timestamp
            )
        }

        fun makeEddystoneDevice(
            instanceId: String,
            rssi: Int = -4,
            distance: Double = 1.2,
            timestamp: Long = System.currentTimeMillis(),

        ): EddystoneDeviceFix {
            return EddystoneDeviceFix.Builder()
                .instanceId(instanceId)
                .rssi(rssi)
                .timestamp(timestamp)
                .distance(distance)
                .build()
        }

        /**
         * k is txPower - 41, which is -72 by default. Below 1 m, 0.5 gives 0.5^0.1 × -72 ≈ -67.
         * From 1 m up, 2.0 gives (1.889 / 0.89976)^0.1297 × -72 ≈ -79, and 1.0 gives about -72.
         */
        fun getRssiFromDistance(distance: Double, txPower: Int = -31): Int {
            val k = txPower - 41
            return if (distance < 1) (distance.pow(0.1) * k).roundToInt() else (((distance - 0.111)/0.89976).pow(0.12971009793112392) * k).roundToInt()

        }
    }
}

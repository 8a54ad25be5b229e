/*
 * Decides whether beacon scanning matters from the places nearby, switches Bluetooth on or off to
 * match, and turns Eddystone batches (real scans or the simulator) into a beacon stream that
 * observers receive through beaconStream. updateNearbyPlaces and the scan subscriptions push
 * presence values into a BehaviorSubject. beaconStream maps each presence change to either the
 * live ReplaySubject or a delayed empty list. Beacons and message point distances are also cached
 * per place in shared preferences as JSON, with a lastCached timestamp compared against the
 * server's last update. startScanning must run before batches flow, and onDestroy also clears the
 * companion singleton.
 */
package com.soldelio.lib.exploration

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.soldelio.SharedPrefHelper
import com.soldelio.data.CachedBeaconResponse
import com.soldelio.data.CachedResponse
import com.soldelio.data.MessagePointDistancesDTO
import com.soldelio.data.place.Place
import com.soldelio.data.web.Beacon
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.beacons.BeaconPipeline
import com.soldelio.lib.beacons.EddystoneManager
import com.soldelio.lib.parsing.LzObjectMapper
import com.soldelio.lib.withPrevious
import com.soldelio.network.LzFirebaseApi
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observable.just
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.ReplaySubject
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import timber.log.Timber

/**
 * Helper for eddystone discovering and the bluetooth adapter.
 */
class BeaconHelper(private val context: Context, private val remoteConfig: FirebaseRemoteConfig, private val api: LzFirebaseApi) {
    /**
     * Subscription of whichever pipeline startScanning built last; stopScanning and onDestroy
     * dispose it.
     */
    private var eddystoneStreamDisposable: Disposable? = null
    /**
     * Size 1 means a subscriber attached later by beaconStream's switchMap gets only the latest
     * batch at once, then every new batch.
     */
    internal val internalBeaconStream: ReplaySubject<List<Beacon>> =
        ReplaySubject.createWithSize(1)  // Latest buffered beacons
    private val eddystoneManager = EddystoneManager(context)
    /**
     * Starts at PresenceUnknown, so beaconStream's first inner stream is the 30 s empty-then-live
     * branch even before any places are reported.
     */
    private val indoorPlacesPresenceSubject: BehaviorSubject<IndoorPlacesPresence> =
        BehaviorSubject.createDefault(IndoorPlacesPresence.PresenceUnknown)

    /**
     * Lazy, so the chain is built on first access. switchMap reads the pair's second item as the
     * current presence and first as the one before it. Each new presence drops the previous inner
     * stream, so only the branch for the latest presence feeds subscribers.
     */
    val beaconStream: Observable<List<Beacon>> by lazy {
        indoorPlacesPresenceSubject.withPrevious()
            .subscribeOn(Schedulers.io())
            .switchMap { indoorPlacesPresencePair ->
            when (indoorPlacesPresencePair.second) {
                // The turnOnBluetooth side effect runs on every Nearby emission, including
                // repeated ones; its own checks keep it from enabling twice.
                IndoorPlacesPresence.IndoorPlacesNearby -> {
                    turnOnBluetooth()
                    internalBeaconStream
                }
                IndoorPlacesPresence.IndoorPlacesAbsent -> {
                    when (indoorPlacesPresencePair.first) {
                        // Only the Nearby to Absent transition turns Bluetooth off and schedules
                        // the delayed empty list. Absent after Absent or Unknown yields one empty
                        // list and nothing more.
                        IndoorPlacesPresence.IndoorPlacesNearby -> {
                            turnOffBluetooth()
                            // never() plus timeout emits nothing for TEMP_SCAN_TIME_MS, then the
                            // fallback gives one empty list and completes. concatWith then
                            // subscribes to the replay, so after 30000 ms observers see an empty
                            // list, then the latest buffered batch and later batches.
                            Observable.never<List<Beacon>>()
                                .timeout(TEMP_SCAN_TIME_MS, TimeUnit.MILLISECONDS,
                                    just(listOf<Beacon>()))
                                .concatWith(internalBeaconStream)
                        }
                        else -> just(listOf()) // Avoid triggering events when nothing has changed or started with absent presence
                    }
                }
                // Same delayed pattern as the Absent transition but with no Bluetooth change,
                // giving a scan a chance to report beacons before presence is known.
                IndoorPlacesPresence.PresenceUnknown -> { // Unknown presence
                    Observable.never<List<Beacon>>()
                        .timeout(TEMP_SCAN_TIME_MS, TimeUnit.MILLISECONDS,
                            just(listOf<Beacon>()))
                        .concatWith(internalBeaconStream)
                }
            }
        }
    }

    /**
     * Null when the service is missing or not a BluetoothManager; both toggles check it first.
     * bluetoothInitialIsOff, set in startScanning, keeps the toggles to cases where Bluetooth was
     * off when scanning started.
     */
    private val bluetoothAdapter: BluetoothAdapter?
    private var bluetoothInitialIsOff: Boolean = true

    init {
        val mBluetoothManager =
            context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager

        bluetoothAdapter = mBluetoothManager?.adapter
    }

    enum class IndoorPlacesPresence { IndoorPlacesNearby, IndoorPlacesAbsent, PresenceUnknown}

    /**
     * An empty collection or one with no place having beacons gives Absent, unless the
     * simulationEnabled preference forces Nearby. Any single place with beacons gives Nearby.
     */
    fun updateNearbyPlaces(places: Collection<Place>){
        if (places.isNotEmpty() && places.any { it.hasBeacons }){
            indoorPlacesPresenceSubject.onNext(IndoorPlacesPresence.IndoorPlacesNearby)
        } else {
            if (!LzPreferences(context).simulationEnabled) {
                indoorPlacesPresenceSubject.onNext(IndoorPlacesPresence.IndoorPlacesAbsent)
            } else {
                indoorPlacesPresenceSubject.onNext(IndoorPlacesPresence.IndoorPlacesNearby)
            }
        }
    }

    /**
     * The stored value is o.toString(), so callers pass an already serialized string. apply()
     * writes asynchronously.
     */
    private fun cacheResponseOnSharedPreferences(s: String, o: Any){
        val editor = SharedPrefHelper.sharedPref.edit()
        editor.remove(s)
        editor.putString(s, o.toString())
        editor.apply()
    }

    /**
     * Gets the beacons from the API and updates the cache
     */
    internal suspend fun makeBeaconsRequest(
        targetPlace: String, api: LzFirebaseApi,
    ): List<Beacon> {
        Timber.i("Requested beacons from the api")
        // Suspends on the API call. A non-successful response skips caching and returns an empty
        // list, the same result as a place without beacons.
        val beaconsResponse = api.getBeaconsByPlace(targetPlace)

        if (beaconsResponse.isSuccessful) {
            try {
                // Caching runs only for a non-null body. Serialization or logging errors are
                // logged and swallowed, and the method still returns the body.
                beaconsResponse.body()?.let { beaconList ->
                    val cachedBeaconResponse = CachedBeaconResponse(
                        beaconList
                    )

                    val cachedObject = LzObjectMapper.getInstance().writeValueAsString(cachedBeaconResponse)

                    // Use the function to cache the response
                    cacheResponseOnSharedPreferences("beacons_from_$targetPlace", cachedObject)
                    // For an empty beacon list this index throws after the cache write has been
                    // applied. The catch below logs it and the result is unaffected.
                    Timber.d("Printed first beacon to cache ${cachedBeaconResponse.content[0]}")
                    Timber.i("Stored beacons response on cache")
                }
            } catch (e: Exception) {
                Timber.e(e)
            }
            // Returns the fresh body whether or not caching succeeded.
            return beaconsResponse.body() ?: listOf()
        }
        return listOf()
    }

    /**
     * Gets the message points distances from the API and updates the cache
     */
    internal suspend fun  makeMessagePointDistancesRequest(targetPlace:String, api: LzFirebaseApi): MessagePointDistancesDTO? {
        Timber.i("Requested beacons from the api")
        // Cached under a "mp_distances_from_" key, separate from the beacon key, so each kind can
        // be present or missing on its own.
        val messagePointDistancesResponse = api.getMessagePointsDistancesByPlace(targetPlace)
        if(messagePointDistancesResponse.isSuccessful) {
            try {
                messagePointDistancesResponse.body()?.let { messagePointsDistances ->
                    val cachedMessagePointDistancesResponse = CachedResponse(messagePointsDistances)
                    val cachedObject = LzObjectMapper.getInstance().writeValueAsString(cachedMessagePointDistancesResponse)
                    cacheResponseOnSharedPreferences("mp_distances_from_$targetPlace", cachedObject)
                    Timber.i("Printed message points obtained")
                    Timber.i("Stored  message points distances response on cache")
                }
            } catch (e: Exception){
                Timber.e(e)
            }
            // Returns only a non-null successful body. An unsuccessful response or a null body
            // falls through to the warning and null.
            messagePointDistancesResponse.body()?.let { return it }
        }
        Timber.w("Can't access to message points distances")
        return null
    }

    /**
     * A failed request or a missing server value counts as stale. Otherwise the server value is
     * compared with the stored stamp, which defaults to 0. Example: server 1000 against stored 900
     * gives true; against stored 1200 it gives false.
     */
    private suspend fun needUpdateCache(parentPlaceId:String, api: LzFirebaseApi) : Boolean {
        //Check the lastUpdates timestamps on DB
        val lastUpdateCacheResponse =  api.getLastUpdateCache(parentPlaceId)

        return if (lastUpdateCacheResponse.isSuccessful) {
            val lastDBUpdate  = lastUpdateCacheResponse.body()?.value?.toLong()

            // Get the cache timestamp update if exists
            val lastPlaceCacheUpdate = SharedPrefHelper.sharedPref.getLong("lastCached-$parentPlaceId",
                0L
            )

            //Check local cache status
            lastDBUpdate == null || lastDBUpdate > lastPlaceCacheUpdate
        } else {
            true
        }
    }

    private fun turnOnBluetooth() {
        // All five conditions must hold: an adapter exists, it is off, the automatic-Bluetooth
        // preference is on, it was off at scan start, and BLUETOOTH_CONNECT is granted.
        if ((bluetoothAdapter != null) && (!bluetoothAdapter.isEnabled) && (LzPreferences(context).isAutomaticBluetoothEnabled)
            && (bluetoothInitialIsOff) && (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)) {
            bluetoothAdapter.enable()
        }
    }

    /**
     * Gets the beacons from the cache or from the API.
     *
     * @param targetPlace the actual PlaceID
     */
    suspend fun getBeaconsByPlace(targetPlace: String, api: LzFirebaseApi): List<Beacon> = runBlocking {
        // runBlocking holds the calling thread until the body finishes, even though the function
        // is suspend. The network is used when the key is missing, the value is empty, or JSON
        // parsing fails. A parsed cache entry returns with no request.
        return@runBlocking if(!SharedPrefHelper.sharedPref.contains("beacons_from_$targetPlace")) {
            makeBeaconsRequest(targetPlace, api)
        } else {
            val stringBeaconResponse = SharedPrefHelper.sharedPref.getString("beacons_from_$targetPlace", "") ?: ""
            if (stringBeaconResponse.isNotEmpty()){
                try {
                    val beaconsFromCache =
                        LzObjectMapper.getInstance()
                            .readValue(stringBeaconResponse, CachedBeaconResponse::class.java)
                    Timber.i("Successfully requested beacons from cache")
                    return@runBlocking beaconsFromCache.content
                } catch(e: Exception){
                    Timber.w("Failed to get beacons from cache")
                    makeBeaconsRequest(targetPlace, api)
                }
            } else {
                makeBeaconsRequest(targetPlace, api)
            }
        }
    }
        
    /**
     * Gets the message point distances from the cache or from the API.
     *
     * @param targetPlace the actual PlaceID
     */
    suspend fun getMessagePointDistances(targetPlace: String): MessagePointDistancesDTO? = runBlocking {
        // Same cache-first order as getBeaconsByPlace, but it uses the api passed to the
        // constructor instead of a parameter.
        return@runBlocking if(!SharedPrefHelper.sharedPref.contains("mp_distances_from_$targetPlace")) {
            makeMessagePointDistancesRequest(targetPlace, api)
        } else {
            val stringMessagePointDistancesResponse = SharedPrefHelper.sharedPref.getString("mp_distances_from_$targetPlace", "") ?: ""
            if (stringMessagePointDistancesResponse.isNotEmpty()){
                try {
                    val messagePointsDistancesFromCache =
                        LzObjectMapper.getInstance()
                            .readValue(stringMessagePointDistancesResponse, CachedResponse::class.java)
                    Timber.i("Successfully requested message point distances from cache")
                    return@runBlocking messagePointsDistancesFromCache.content
                } catch(e: Exception){
                    Timber.e(e)
                    Timber.w("Failed to get message point distances from cache")
                    makeMessagePointDistancesRequest(targetPlace, api)
                }
            } else {
                makeMessagePointDistancesRequest(targetPlace, api)
            }
        }
    }

    /**
     * Loads the beacons and message point distances into the cache when it is missing or outdated
     */
    suspend fun loadCache(parentPlaceId: String){
        //Check if cache exists
        val currentCache = SharedPrefHelper.sharedPref.getLong("lastCached-$parentPlaceId",-1L)
        // -1 marks no stamp at all, which goes straight to loading. Any stored stamp, even an old
        // one, first asks the server whether an update is needed.
        if (currentCache != -1L){
            //Ask for update
            if (!needUpdateCache(parentPlaceId, api)){
                Timber.i("Cache is still valid")
                return
            }
        }
        Timber.i("Need update cache $parentPlaceId")
        loadCacheInfo(parentPlaceId, api)
    }

    /**
     * Beacons are requested first, then distances, and only then is the timestamp written, so
     * needUpdateCache compares against the time this load finished.
     */
    suspend fun loadCacheInfo(parentPlaceId: String, api: LzFirebaseApi){
        // These calls always request from the API and overwrite existing cache entries. The
        // timestamp is stamped even if both requests failed.
        makeBeaconsRequest(parentPlaceId, api)
        makeMessagePointDistancesRequest(parentPlaceId, api)
        // Update the timestamp
        SharedPrefHelper.sharedPref.edit().putLong("lastCached-$parentPlaceId", Date().time).apply()
        Timber.i("cache updated: $parentPlaceId")
    }

    /**
     * The singleton is cleared first, so getInstance returns null from here on. The simulator is
     * turned off whether or not it was running.
     */
    fun onDestroy(){
        instance = null
        eddystoneStreamDisposable?.dispose()
        EddystoneSimulator.getInstance().turnOff()
        eddystoneManager.onDestroy()
    }

    // Lifecycle functions -------------------------------------------------------------------------

    fun startScanning(service: ExplorationService) {
        // Simulation here depends on a non-blank raw beacon set, not on the simulationEnabled flag
        // that updateNearbyPlaces reads.
        val simulationString = LzPreferences(context).getBeaconsRawSet()?.trim()
        val simulation = !simulationString.isNullOrEmpty()

        // Get min time to change floors from remote config
        BeaconPipeline.minFloorChangeTime = remoteConfig.getLong("min_floor_change_time").toDouble()

        // Without this, a repeated startScanning would leave two pipelines pushing into the same
        // subjects.
        eddystoneStreamDisposable?.dispose() // Dispose the old stream
        // Start updater
        if (simulation) {
            EddystoneSimulator.getInstance().apply {  // Starts the eddystone simulator
                turnOn()
                // Each beacon batch is emitted at once. If no later batch arrives within 30 s, an
                // empty list goes out, so simulated presence drops to empty when the simulator goes
                // quiet.
                eddystoneStreamDisposable = BeaconPipeline.create(eddystoneSimulationObservable, service, null)
                    .subscribeOn(Schedulers.io())
                    .switchMap { beacons ->
                        Observable.never<List<Beacon>>()
                            .timeout(30, TimeUnit.SECONDS, just(listOf()))
                            .startWithItem(beacons)
                    }
                    .subscribeBy {
                        // A non-empty batch marks presence Nearby and sets the indoor place from
                        // the first beacon's parentPlace. Empty batches reach the replay subject
                        // without changing presence.
                        if (it.isNotEmpty()) {
                            indoorPlacesPresenceSubject.onNext(IndoorPlacesPresence.IndoorPlacesNearby)
                            service.setIndoorPlaceId(it.first().parentPlace)
                        }
                        internalBeaconStream.onNext(it)
                    }
            }
        } else {
            // The hardware scan starts before the pipeline subscribes to its observable.
            eddystoneManager.startScanning(service)
            eddystoneStreamDisposable = BeaconPipeline.create(eddystoneManager.eddystoneObservable, service, null)
                .subscribeOn(Schedulers.io())
                .subscribeBy {
                    // Same handling as the simulated path, minus the 30 s empty timeout, so a
                    // silent scanner leaves the last batch buffered.
                    if (it.isNotEmpty()) {
                        indoorPlacesPresenceSubject.onNext(IndoorPlacesPresence.IndoorPlacesNearby)
                        service.setIndoorPlaceId(it.first().parentPlace)
                    }
                    internalBeaconStream.onNext(it)
                }
        }

        // Recorded after scanning starts. With no adapter the field keeps its default of true.
        if (bluetoothAdapter != null){
            bluetoothInitialIsOff = !bluetoothAdapter.isEnabled
        }
    }

    fun stopScanning(service: ExplorationService) {
        // The simulator is turned off here even when the real scanner was in use.
        eddystoneStreamDisposable?.dispose()
        EddystoneSimulator.getInstance().apply {
            turnOff()
        }
        eddystoneManager.stopScanning(service)
    }

    fun turnOffBluetooth() {
        // Disables only a Bluetooth that was off when scanning started, so an adapter the user had
        // on is left alone.
        if((bluetoothAdapter != null) && (bluetoothAdapter.isEnabled) && (bluetoothInitialIsOff)
            && (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)){
            bluetoothAdapter.disable()
        }
    }


    // Static ---------------------------------------------------------------------------------------

    companion object {
        /**
         * makeInstance replaces this on every call without destroying the previous instance.
         */
        private var instance: BeaconHelper? = null
        /**
         * 30000 ms, that is 30 s, the wait before beaconStream's delayed empty list.
         */
        const val TEMP_SCAN_TIME_MS = 30000L

        fun makeInstance(context: Context, remoteConfig: FirebaseRemoteConfig, api: LzFirebaseApi): BeaconHelper {
            instance = BeaconHelper(context, remoteConfig, api)
            return instance!!
        }

        /**
         * Null before makeInstance and after onDestroy.
         */
        fun getInstance(): BeaconHelper? = instance
    }
}

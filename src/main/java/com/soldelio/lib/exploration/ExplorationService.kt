/*
 * Runs exploration as a bound Android service: it turns location fixes, beacon scans and step
 * counts into shared Rx streams, feeds the processed location to an Announcer whose plugins and
 * filters decide what gets spoken, and keeps an exploration status and an exploration scope that
 * react to connectivity, location-service and permission changes. onCreate builds the plugins and
 * streams. The Announcer itself exists only after custom categories load, TTS initializes and a
 * speech usage monitor is built. Clients drive the service through ExplorationBinder and the Otto
 * bus, which carries permission and connection events in and tracking and announcement events out.
 * The current status, scope, recently announced items and tracked place or vehicle are shared by
 * all these paths.
 */
package com.soldelio.lib.exploration

import org.jdeferred2.impl.DeferredObject
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.widget.Toast
import androidx.lifecycle.LifecycleService
import com.google.common.base.Optional
import com.google.common.collect.EvictingQueue
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.soldelio.R
import com.soldelio.data.Intersection
import com.soldelio.data.LocationAcquisitionEntry
import com.soldelio.data.LocationStateUpdate
import com.soldelio.data.place.CustomCategory
import com.soldelio.data.place.Place
import com.soldelio.data.place.PlaceCategory
import com.soldelio.data.routing.LzLocation
import com.soldelio.data.routing.toLzLocation
import com.soldelio.data.transport.TransportVehicle
import com.soldelio.data.web.Beacon
import com.soldelio.data.web.MessagePoint
import com.soldelio.lib.AndroidActivityRecognitionPermissionStatus
import com.soldelio.lib.AndroidBluetoothPermissionStatus
import com.soldelio.lib.AndroidLocationPermissionStatus
import com.soldelio.lib.BusSingleton
import com.soldelio.lib.Checkpoints
import com.soldelio.lib.CompassDevice
import com.soldelio.lib.ConnectionListener
import com.soldelio.lib.FirebaseDatabaseCustomCategoriesLoader
import com.soldelio.lib.SoldelioApp
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.LocaleHelper
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.MultipleLocationProvider
import com.soldelio.lib.NavigationHelper
import com.soldelio.lib.SimulatedLocationProvider
import com.soldelio.lib.SpeechUsageMonitor
import com.soldelio.lib.StandardSpeechMonitorBuilder
import com.soldelio.lib.TripStats
import com.soldelio.lib.beacons.AccessiblePlaceReading
import com.soldelio.lib.beacons.BeaconLocationProvider
import com.soldelio.lib.beacons.MessagePointPipeline
import com.soldelio.lib.cache.BeaconCache
import com.soldelio.lib.exploration.announce.AcquiredLocationVoiceAnnouncement
import com.soldelio.lib.exploration.announce.AnnouncingStrategyFactory
import com.soldelio.lib.exploration.announce.IndoorPlaceVoiceAnnouncement
import com.soldelio.lib.exploration.announce.LzPlaceWelcomeVoiceAnnouncement
import com.soldelio.lib.exploration.announce.MessagePointVoiceAnnouncement
import com.soldelio.lib.exploration.announce.PlaceVoiceAnnouncement
import com.soldelio.lib.exploration.announce.RegionSetFactory
import com.soldelio.lib.exploration.announce.VoiceAnnouncement
import com.soldelio.lib.exploration.announce.VoiceAnnouncementsFactory
import com.soldelio.lib.exploration.announce.filter.BlockFocusedExplorationAnnouncementsFilter
import com.soldelio.lib.exploration.announce.filter.BlockFocusedNavigationAnnouncementsFilter
import com.soldelio.lib.exploration.announce.filter.BlockIntersectionVoiceAnnouncementsFilter
import com.soldelio.lib.exploration.announce.filter.BlockOutdoorPlaceVoiceAnnouncementsFilter
import com.soldelio.lib.exploration.announce.filter.BlockTemporaryOutdoorPlaceVoiceAnnouncementsFilter
import com.soldelio.lib.exploration.announce.filter.BlockWhereIAmVoiceAnnouncementsFilter
import com.soldelio.lib.exploration.announce.filter.CategoryVoiceAnnouncementsFilter
import com.soldelio.lib.exploration.announce.filter.VoiceAnnouncementsFilter
import com.soldelio.lib.exploration.announce.plugin.GPSSignalPlugin
import com.soldelio.lib.exploration.announce.plugin.IntersectionLoaderPlugin
import com.soldelio.lib.exploration.announce.plugin.LocationAcquisitionPlugin
import com.soldelio.lib.exploration.announce.plugin.MessagePointPlugin
import com.soldelio.lib.exploration.announce.plugin.PlaceLoaderPlugin
import com.soldelio.lib.exploration.announce.plugin.PlaceTrackingPlugin
import com.soldelio.lib.exploration.announce.plugin.VehicleTrackingPlugin
import com.soldelio.lib.exploration.announce.plugin.WelcomeToPlacePlugin
import com.soldelio.lib.exploration.announce.plugin.WhereIAmPlugin
import com.soldelio.lib.exploration.announce.prioritize.PrioritizerFactory
import com.soldelio.lib.exploration.compass.CompassPlugin
import com.soldelio.lib.exploration.scope.ClosedAccessiblePlaceScope
import com.soldelio.lib.exploration.scope.ExplorationScope
import com.soldelio.lib.exploration.scope.NoScope
import com.soldelio.lib.exploration.scope.OpenAccessiblePlaceScope
import com.soldelio.lib.exploration.scope.OutdoorScope
import com.soldelio.lib.exploration.scope.QuickBeaconScanScope
import com.soldelio.lib.exploration.scope.placetree.AccessiblePlaceTree
import com.soldelio.lib.exploration.scope.placetree.NonEmptyAccessiblePlaceTree
import com.soldelio.lib.motiondetect.StepsDetection
import com.soldelio.lib.safeLet
import com.soldelio.lib.toLatLng
import com.soldelio.lib.tts.TTSLibrary
import com.soldelio.network.ConnectionsManager
import com.soldelio.ui.BaseLzActivity
import io.nlopez.smartlocation.location.config.LocationAccuracy
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.ReplaySubject
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.schedule
import kotlin.properties.Delegates
import io.nlopez.smartlocation.SmartLocation
import org.jdeferred2.Promise
import timber.log.Timber
import com.squareup.otto.Produce
import com.squareup.otto.Subscribe

/**
 * Service that tracks the user's location during exploration and turns it into voice
 * announcements through the announcer and its plugins.
 */
class ExplorationService : LifecycleService(), SharedPreferences.OnSharedPreferenceChangeListener {
    internal var oldTts: TTSLibrary? = null
    /**
     * Holds the active status and has no value until onCreate emits StoppedStatus, so reads before
     * then yield null. setStatus compares against it by identity (===), and the shown code always
     * passes singleton instances obtained through getInstance or instance.
     */
    private var mCurrentStatus: BehaviorSubject<ExplorationStatus> = BehaviorSubject.create()
    internal val currentStatus: Observable<ExplorationStatus> = mCurrentStatus

    /**
     * Stream of the latest main announcement for the current status.
     */
    private val lastAnnouncement = ReplaySubject.createWithSize<Announcement>(1)

    /**
     * Holds the subscription to the announcer's lastAnnouncementObs. pauseAnnouncements and
     * resumeAnnouncements clear it before resubscribing, so a resume does not stack a second
     * subscription on top of the first.
     */
    private var disposableAnnouncement = CompositeDisposable()
    private var categoriesSubscription: Disposable? = null

    /**
     * The subject replays one item, so a late subscriber immediately receives the most recent main
     * announcement, whether setStatus or onVoiceAnnouncement published it.
     */
    fun getLastAnnouncement(): ReplaySubject<Announcement> {
        return lastAnnouncement
    }

    private var mConnectionsManager: ConnectionsManager? = null
    /**
     * onCreate replaces this with the id returned by createNotificationChannel on Android O and
     * later, which is the same constant.
     */
    var channelId = EXPLORATION_SERVICE_NOTIFICATION_CHANNEL
    /**
     * Synchronous mirror of simulatingLocationSubject, read by
     * processLocationAndCachedBeaconAndMessagePoint on the computation thread. The first element
     * is the simulated place name and the second tells whether simulation is on.
     */
    private var isSimulating = Pair("", false)
    /**
     * Guards startScanning so repeated calls do not start beacon scanning twice; stopScanning
     * resets it.
     */
    private var isScanning = false
    private var nearbyPlaces = listOf<Place>()
    var mWelcomeToPlacePlugin: WelcomeToPlacePlugin? = null

    var mPlaceLoaderPlugin: PlaceLoaderPlugin? = null
    var mMessagePointPlugin: MessagePointPlugin? = null
    var mLocationAcquisitionPlugin: LocationAcquisitionPlugin? = null
    var mCompassPlugin: CompassPlugin? = null
    var mIntersectionLoaderPlugin: IntersectionLoaderPlugin? = null
    var mGPSSignalPlugin: GPSSignalPlugin? = null
    var mVehicleTrackingPlugin: VehicleTrackingPlugin? = null
    var mPlaceTrackingPlugin: PlaceTrackingPlugin? = null
    var mWhereIAmPlugin: WhereIAmPlugin? = null
    var mTripStats: TripStats? = null
    /**
     * Null until TTS and the speech monitor are ready. Every filter and plugin toggle below uses a
     * safe call, so a toggle made before then has no effect on any announcer.
     */
    var mAnnouncer: Announcer? = null
    private var mHandler: Handler? = null
    private var mCheckpoints: Checkpoints? = null
    private var tts: TTSLibrary? = null
    private var mTrackedPlace: Place? = null
    private var mTrackedVehicle: TransportVehicle? = null
    private var mConnectionListener: ExplorationConnectionListener? = null
    private var mVoiceAnnouncementsFactory: VoiceAnnouncementsFactory? = null
    /**
     * Created empty in onCreate and then overwritten in place with Location.set on each processed
     * fix, so the binder's getLastLocation hands out this same object, whose fields keep changing.
     */
    private var myLocation: Location? = null
    /**
     * Assigned only when the custom categories load. The announcer, which reads it in
     * onSpeechUsageMonitorReady, can only be built after that load, because initTTS is started
     * from the same subscription.
     */
    private lateinit var mCategoryFilter: CategoryVoiceAnnouncementsFilter

    /**
     * When null, the cached-beacon step in processLocationAndCachedBeaconAndMessagePoint is
     * skipped and the delayed discard check in onCreate does nothing.
     */
    var messagePoints: List<MessagePoint>? = null
    internal var lastMessagePoint: MessagePoint? = null
    private var isCompassPluginOn = false
    /**
     * Starts as NoScope, so value is never null. setExplorationScope replaces it under the service
     * lock and calls onExit and onEnter around the switch.
     */
    internal var explorationScope: BehaviorSubject<ExplorationScope> = BehaviorSubject.createDefault(
        NoScope.getInstance(ExplorationScope.ExplorationScopeInfo(this))
    )
    fun getExplorationScope(): BehaviorSubject<ExplorationScope> {
        return explorationScope
    }

    /**
     * Each block filter is a single instance, so adding it mutes one kind of announcement and
     * removing that same object restores it. Places have two separate filters, so the user's
     * temporary toggle and the scope-driven one do not undo each other.
     */
    private val mBlockFocusedExplorationFilter: VoiceAnnouncementsFilter = BlockFocusedExplorationAnnouncementsFilter()
    private val mBlockPlacesFilter: VoiceAnnouncementsFilter = BlockOutdoorPlaceVoiceAnnouncementsFilter()
    private val mBlockTemporaryPlacesFilter: VoiceAnnouncementsFilter = BlockTemporaryOutdoorPlaceVoiceAnnouncementsFilter()
    private val mBlockIntersectionsFilter: VoiceAnnouncementsFilter = BlockIntersectionVoiceAnnouncementsFilter()
    private val mBlockWhereIAmFilter: VoiceAnnouncementsFilter = BlockWhereIAmVoiceAnnouncementsFilter()
    private val mBlockFocusedNavigationFilter: VoiceAnnouncementsFilter = BlockFocusedNavigationAnnouncementsFilter()
    /**
     * Milliseconds of forward prediction applied to outdoor fixes in startLocationUpdates; it
     * stays 0 until onCreate reads it from remote config.
     */
    private var LOCATION_PREDICTION_TIME: Long = 0

    /**
     * A stream to publish location updates.
     */
    val locationStreamSubject = ReplaySubject.createWithSize<Observable<LzLocation>>(1)

    /**
     * An internal observable value holder for [locationStream].
     */
    private var internalLocationStream: Observable<LzLocation>? by Delegates.observable(null) { _, _, new -> locationStreamSubject.onNext(new!!) }

    /**
     * Shared stream of processed locations, replaying the latest one.
     */
    internal val locationStream: Observable<LzLocation> by lazy {
        // switchMap subscribes only to the newest inner location observable published through
        // internalLocationStream and drops the previous one. replay(1).refCount() shares one
        // upstream subscription among all consumers, replays the latest location to new ones, and
        // tears the upstream down when the last consumer leaves, which stops the location control
        // through the cancellable set in onCreate.
        locationStreamSubject
            .observeOn(Schedulers.computation())
            .switchMap { it }
            .replay(1)
            .refCount()
    }

    /**
     * The beacon and simulated sources are started and stopped on this provider, and its
     * lastGpsLocation and lastSimulatedLocation feed the location processing below.
     */
    private val locationProvider = MultipleLocationProvider.getInstance(this)
    /**
     * Starts with an empty name and simulation off, so subscribers of getSimulatingLocation always
     * get a current value.
     */
    private val simulatingLocationSubject = BehaviorSubject.createDefault(Pair("", false))
    private val simulatingLocation: Observable<Pair<String, Boolean>> = simulatingLocationSubject

    /**
     * Updates the subject and the plain field together, so streams and synchronous reads agree.
     */
    private fun setSimulating(value: Pair<String, Boolean>) {
        simulatingLocationSubject.onNext(value)
        isSimulating = value
    }

    val stepsStreamSubject = ReplaySubject.createWithSize<Observable<Int>>(1)
    /**
     * Setting this publishes the new observable to stepsStreamSubject. The shown code assigns it
     * once, in onCreate, and never to null.
     */
    private var internalStepsStream: Observable<Int>? by Delegates.observable(null) { _, _, new -> stepsStreamSubject.onNext(new!!) }

    /**
     * Uses the same sharing pattern as locationStream: the newest step source wins, the last count
     * is replayed, and the source is disposed when no one listens.
     */
    internal val stepCounterStream: Observable<Int> by lazy {
        stepsStreamSubject
            .observeOn(Schedulers.computation())
            .switchMap { it }
            .replay(1)
            .refCount()
    }

    val loadedPlacesStreamSubject = ReplaySubject.createWithSize<Observable<List<Place>>>(1)
    private var internalLoadedPlacesStream: Observable<List<Place>>? by Delegates.observable(null) { _, _, new -> loadedPlacesStreamSubject.onNext(new!!) }

    internal val loadedPlacesStream: Observable<List<Place>> by lazy {
        // No observeOn is applied here, unlike the location and step streams, so places arrive on
        // whatever thread the place loader emits on.
        loadedPlacesStreamSubject
            .switchMap { it }
            .replay(1)
            .refCount()
    }

    /**
     * Emits custom categories through categoriesObs after loadCategories. onCreate rebuilds the
     * category filter and restarts TTS on every emission.
     */
    private val categoriesLoader = FirebaseDatabaseCustomCategoriesLoader(this, FirebaseDatabase.getInstance())
    val messagePointHelper = MessagePointHelper(this)
    private val accessiblePlaceHelper = AccessiblePlaceHelper(this)
    private var currentPlaceSubscription: Disposable? = null

    /**
     * An empty Optional means no accessible place is near, which onCreate turns into a null place
     * on messagePointHelper.
     */
    internal val nearestAccessiblePlace: Observable<Optional<AccessiblePlaceReading.PlaceReading>> = accessiblePlaceHelper.accessiblePlaces

    /**
     * Replays the latest permission status delivered through the bus. The streams built in
     * onCreate prepend the status checked at start-up, so they do not wait for a bus event.
     */
    private val locationPermissionSubject = ReplaySubject.createWithSize<AndroidLocationPermissionStatus>(1)

    private val androidActivityRecognitionPermissionSubject = ReplaySubject.createWithSize<AndroidActivityRecognitionPermissionStatus>(1)

    fun getLocationPermissionSubject(): ReplaySubject<AndroidLocationPermissionStatus> {
        return locationPermissionSubject
    }

    private val permissionsDisposable = CompositeDisposable()
    private lateinit var beaconHelper: BeaconHelper
    /**
     * Its lastBeacon and lastLocation drive the cached-beacon decisions below.
     */
    var beaconProvider = BeaconLocationProvider.instance

    // pending task that may discard the last seen message point
    private var scheduledMessagePoint: TimerTask? = null
    /**
     * Built asynchronously in onTtsInitReady and shut down whenever TTS becomes ready again or the
     * service is destroyed.
     */
    internal var speechUsageMonitor: SpeechUsageMonitor? = null
    /**
     * Holds the subscriptions to the current TTS engine's init events. resetTts clears it, so
     * events from a replaced engine no longer reach onTtsInitReady or onTtsInitFailed.
     */
    private val ttsDisposables = CompositeDisposable()
    private var simulatedLocationProvider = SimulatedLocationProvider.getInstance()

    fun getSimulatingLocation(): Observable<Pair<String, Boolean>> {
        return simulatingLocation
    }

    fun getNearestAccessiblePlace(): Observable<Optional<AccessiblePlaceReading.PlaceReading>> {
        return nearestAccessiblePlace
    }

    override fun attachBaseContext(context: Context) {
        // The context is wrapped with the chosen locale before it reaches super, so resources
        // resolved by the service use the app language. SplitCompat then makes split APK resources
        // available to the service.
        super.attachBaseContext(LocaleHelper().onAttach(context))
        com.google.android.play.core.splitcompat.SplitCompat.install(this)
    }

    fun getBeaconsObservable(): Observable<List<Beacon>> {
        return beaconHelper.beaconStream
    }

    /**
     * Callers check for NonEmptyAccessiblePlaceTree to reach a root place.
     */
    fun getCurrentPlaceTree(): AccessiblePlaceTree {
        return accessiblePlaceHelper.accessiblePlaceTree
    }

    /**
     * An accessor to the [Announceable] items that the service has announced recently.
     */
    fun getAnnounceables(): List<Announceable> {
        // Returns a copy ordered oldest to newest, so callers cannot mutate the cache. The result
        // is empty when onCreate has not created the queue.
        return ArrayList(recentlyAnnounced ?: emptyList())
    }

    fun getCurrentStatus(): Observable<ExplorationStatus> {
        return currentStatus
    }

    /**
     * An internal cache for the most recently yielded [Announceable] items.
     */
    private var recentlyAnnounced: EvictingQueue<Announceable>? = null

    /**
     * An observable stream of the announceable [MessagePoint]s from [messagePointHelper].
     */
    fun getAnnounceableMessagePoints(): Observable<MessagePoint> {
        return messagePointHelper.announceableMessagePointsStream.map { it.messagePoint }
    }

    /**
     * An observable stream of nearby [AccessiblePlaceReading.MessagePointReading]s from [messagePointHelper].
     */
    fun getNearbyMessagePoints(): Observable<AccessiblePlaceReading.MessagePointReading> {
        return messagePointHelper.nearbyMessagePointsStream
    }

    /**
     * Stores a snapshot of the places and forwards them to beaconHelper.
     */
    fun onNearbyPlaces(places: Collection<Place>) {
        this.nearbyPlaces = places.toList()
        beaconHelper.updateNearbyPlaces(places)
    }

    /**
     * True only when the message point tied to the last seen beacon belongs to
     * messagePointHelper's current place and that place contains the location. With no helper
     * place, the containment test fails and the result is false.
     */
    private fun locationIsContainedOnCurrentPlace(location: Location): Boolean {
        val lastBeacon =
            messagePoints?.firstOrNull { it.associatedBeacon == beaconProvider.lastBeacon?.id }
        return lastBeacon?.parentPlace == messagePointHelper.place?.id &&
                messagePointHelper.place?.containsLatLng(location.toLatLng()) == true
    }

    /**
     * Returns true unless the last beacon's message point sits in a place of one fixed category;
     * for that category it defers to locationIsContainedOnCurrentPlace. With no last beacon the
     * category is null and the result is true.
     */
    private fun locationIsNotPlaceEntranceOrNotOutside(
        location: LzLocation,
        messagePoints: List<MessagePoint>
    ): Boolean {
        val lastBeacon =
            messagePoints.firstOrNull { it.associatedBeacon == beaconProvider.lastBeacon?.id }
        val parentPlaceCategory = lastBeacon?.place?.category

        return !(parentPlaceCategory == "1abcdefdf416104fd28d09ef") ||
                locationIsContainedOnCurrentPlace(location)
    }

    /**
     * Keeps the cached beacon location while it is recent enough; otherwise, or when the location
     * is not too inaccurate, falls back to the GPS check. Entrances seen from outside use a shorter cache time.
     */
    private fun maintainOrDiscardCachedBeacon(it: List<MessagePoint>, location: LzLocation): LzLocation? {
        // A location that itself came from the beacon provider is treated as the cached beacon
        // fix; otherwise the provider's last beacon location is used.
        val lastCachedBeaconLocation =
            if (location.provider == "BeaconLocationProvider") location else beaconProvider.lastLocation

        val isPlaceEntranceOutside =
            !locationIsNotPlaceEntranceOrNotOutside(location, it)
        // The cache window is ENTRANCE_LOCATION_CACHED_TIME (10 s) in the entrance-from-outside
        // case and LOCATION_CACHED_TIME (30 s) otherwise.
        val maxCacheAgeMillis =
            if (isPlaceEntranceOutside) ENTRANCE_LOCATION_CACHED_TIME else LOCATION_CACHED_TIME

        // Example: a beacon fix 35 s old with a 30 s window is stale. If the incoming fix has 25 m
        // accuracy and the entrance case does not apply, the stale beacon fix is still returned;
        // with 15 m accuracy the GPS check decides instead. A beacon fix 5 s old is returned
        // unchanged. With no beacon fix at all and accuracy over 20 m, the result is null and the
        // caller keeps its own location.
        return if (lastCachedBeaconLocation == null ||
            System.currentTimeMillis() - lastCachedBeaconLocation.time >= maxCacheAgeMillis
        ) {
            if (isPlaceEntranceOutside || !(location.accuracy > 20))
                maintainOrDiscardGpsLocation(location)
            else lastCachedBeaconLocation
        } else lastCachedBeaconLocation
    }

    /**
     * Returns the provider's last GPS fix instead of the incoming one only when both report the
     * same accuracy but different coordinates and the incoming fix lies inside the root place of
     * the current place tree. In every other case, with both values present, the incoming fix is
     * kept.
     */
    private fun maintainOrDiscardGpsLocation(location: LzLocation): LzLocation? {
        val currentPlace = (getCurrentPlaceTree() as? NonEmptyAccessiblePlaceTree)?.root?.place
        return safeLet(currentPlace, locationProvider.lastGpsLocation) { place, gpsLocation ->
            if (gpsLocation.accuracy == location.accuracy
                && (gpsLocation.longitude != location.longitude
                        || gpsLocation.latitude != location.latitude)
                && place.containsLatLng(location.toLatLng()))
                gpsLocation
            else
                location
        }
    }

    /**
     * True when the message point pipeline finds nothing near the location. This lets the delayed
     * check in onCreate discard the last message point.
     */
    private fun noNearbyMessagePoints(
        location: LzLocation,
        messagePoints: List<MessagePoint>
    ): Boolean {
        val pipeline =
            MessagePointPipeline.processNearbyMessagePointsByLocation(messagePoints, location)
        return pipeline.map { it.messagePoint }.isEmpty()
    }

    private var locationControl: SmartLocation.LocationControl? = null
    /**
     * Lazily reads the location state. If the permission stream has not created a location control
     * yet, a plain one is created under the service lock. Once initialized, this keeps the state
     * object of whichever control existed at that first read.
     */
    private val locationState: io.nlopez.smartlocation.location.utils.LocationState by lazy {
        synchronized(this) {
            if (locationControl == null) {
                locationControl = SmartLocation.with(this).location()
            }
        }
        locationControl!!.state()
    }

    /**
     * Polls location and Bluetooth availability and moves the status between RunningStatus and
     * NoLocationStatus. Each branch reschedules the runnable after LOCATION_UPDATES_INTERVAL * 2,
     * that is 2000 ms, until stopLocationUpdates or onDestroy removes it from the handler.
     */
    private var locationStateCheckRunnable: Runnable = object : Runnable {
        override fun run() {
            when (explorationScope.value) {
                is OutdoorScope -> {
                    // Outdoors only location services matter. Turning them off while running posts
                    // Disconnected and switches to NoLocationStatus. Turning them back on while in
                    // NoLocationStatus posts Connected and resumes RunningStatus. Any other status
                    // is left alone.
                    try {
                        if (!locationState.locationServicesEnabled() && mCurrentStatus.value === RunningStatus.getInstance()) {
                            BusSingleton.getInstance().post(LocationStateUpdate.Disconnected)
                            setStatus(NoLocationStatus.getInstance())
                        } else if (locationState.locationServicesEnabled() && mCurrentStatus.value === NoLocationStatus.getInstance()
                        ) {
                            BusSingleton.getInstance().post(LocationStateUpdate.Connected)
                            setStatus(RunningStatus.getInstance())
                        }
                        mHandler?.postDelayed(this, LOCATION_UPDATES_INTERVAL * 2)
                    } catch (ignored: Exception
                    ) {
                    }
                }

                is OpenAccessiblePlaceScope -> {
                    // Open accessible places follow the same rule as outdoors.
                    try {
                        if (!locationState.locationServicesEnabled() && mCurrentStatus.value === RunningStatus.getInstance()) {
                            BusSingleton.getInstance().post(LocationStateUpdate.Disconnected)
                            setStatus(NoLocationStatus.getInstance())
                        } else if (locationState.locationServicesEnabled() && mCurrentStatus.value === NoLocationStatus.getInstance()
                        ) {
                            BusSingleton.getInstance().post(LocationStateUpdate.Connected)
                            setStatus(RunningStatus.getInstance())
                        }
                        mHandler?.postDelayed(this, LOCATION_UPDATES_INTERVAL * 2)
                    } catch (ignored: Exception
                    ) {
                    }
                }

                is ClosedAccessiblePlaceScope, is QuickBeaconScanScope -> {
                    // Closed places and quick beacon scans also count Bluetooth as a source. A
                    // missing adapter leaves the state null, which is treated as off.
                    var bluetoothState: Int? = null
                    val defaultAdapter = BluetoothAdapter.getDefaultAdapter()
                    if (defaultAdapter != null) {
                        bluetoothState = defaultAdapter.state
                    }
                    // Example: location services off and Bluetooth on. Connected is posted here
                    // and Disconnected by the next check, and the status only moves from
                    // NoLocationStatus to RunningStatus. The switch to NoLocationStatus needs both
                    // sources off.
                    if (locationState.locationServicesEnabled() || bluetoothState != null && bluetoothState != BluetoothAdapter.STATE_OFF && bluetoothState != BluetoothAdapter.STATE_TURNING_OFF) {
                        BusSingleton.getInstance().post(LocationStateUpdate.Connected)
                        if (mCurrentStatus.value === NoLocationStatus.getInstance()) {
                            setStatus(RunningStatus.getInstance())
                        }
                    }
                    if (!locationState.locationServicesEnabled() || bluetoothState == null || bluetoothState == BluetoothAdapter.STATE_OFF || bluetoothState == BluetoothAdapter.STATE_TURNING_OFF) {
                        BusSingleton.getInstance().post(LocationStateUpdate.Disconnected)
                    }
                    if (mCurrentStatus.value === RunningStatus.getInstance() && !locationState.locationServicesEnabled() && (bluetoothState == null || bluetoothState == BluetoothAdapter.STATE_OFF || bluetoothState == BluetoothAdapter.STATE_TURNING_OFF)) {
                        setStatus(NoLocationStatus.getInstance())
                    }
                    mHandler?.postDelayed(this, LOCATION_UPDATES_INTERVAL * 2)
                }
                else -> {
                    // Any other scope, such as NoScope, only keeps the polling loop alive.
                    mHandler?.postDelayed(this, LOCATION_UPDATES_INTERVAL * 2)
                }
            }
        }
    }

    /**
     * Simulation wins over everything: while simulating and a simulated fix exists, that fix is
     * returned as is. Otherwise a cached beacon fix may replace the raw one, and a fused fix
     * inside the current root place is rewrapped as an indoor location that carries that place's
     * id.
     */
    private fun processLocationAndCachedBeaconAndMessagePoint(location: LzLocation): LzLocation {
        val locationProvider = locationProvider
        val lastSimulatedLocation = locationProvider.lastSimulatedLocation
        if (lastSimulatedLocation != null && isSimulating.second)
            return lastSimulatedLocation

        var processedLocation = location
        // A null from maintainOrDiscardCachedBeacon means no replacement, so the raw location
        // stays.
        if (messagePoints != null) {
            val beacon = maintainOrDiscardCachedBeacon(messagePoints!!, processedLocation)
            if (beacon != null) {
                processedLocation = beacon
            }
        }
        val place = getCurrentPlaceTree().let { it as? NonEmptyAccessiblePlaceTree }?.let { it.root?.place }

        // Only fused-provider fixes are converted, so beacon and simulated fixes keep their own
        // provider and indoor data.
        if (place != null &&
            processedLocation.provider == LocationManager.FUSED_PROVIDER &&
            place.containsLatLng(processedLocation.toLatLng())
        ) {
            val placeId = place.id
            // The floor is the first inner floor flagged reachable from GPS that contains the
            // point. If none does, floorId is null and the location is indoor with no floor.
            val floorId = place.innerFloors
                .entries.firstOrNull {
                    it.value.reachableFromGPS &&
                            it.value.containsLatLng(processedLocation.toLatLng())
                }?.key
            val indoorLocation = LzLocation(placeId, floorId)
            // Copies the processed fix's fields into the new indoor location, which keeps the
            // place and floor ids given to its constructor.
            indoorLocation.set(processedLocation)
            return indoorLocation
        } else return processedLocation
    }

    /**
     * Builds everything except the announcer: the notification channel, the plugins, the location,
     * step, beacon and message point streams, and the category filter whose load triggers TTS
     * setup. It stops early when no user is signed in.
     */
    override fun onCreate() {
        super.onCreate()
        Timber.d("onCreate")
        val app = application as SoldelioApp
        // Created before the sign-in check, because onDestroy, which follows stopSelf, calls
        // beaconHelper unconditionally.
        beaconHelper = BeaconHelper.makeInstance(
            this, FirebaseRemoteConfig.getInstance(),
            app.api
        )
        channelId =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel()
            } else {
                // Notification channels only exist from Android O on
                EXPLORATION_SERVICE_NOTIFICATION_CHANNEL
            }

        BaseLzActivity.setDatabasePersisted()
        // Read once per service creation, so a remote config change applies only from the next
        // onCreate.
        LOCATION_PREDICTION_TIME =
            FirebaseRemoteConfig.getInstance().getLong("user_location_prediction_time_millis")
        if (FirebaseAuth.getInstance().currentUser == null) {
            LzCountlyAnalytics.getInstance()
                .recordThrowable(RuntimeException("Exploration service is running and no user is logged in!"))
            stopSelf()
            return
        }

        mCheckpoints = Checkpoints()
        myLocation = Location("")
        // Uses the current thread's looper, falling back to the main looper.
        // locationStateCheckRunnable is posted to this handler.
        mHandler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
        // The connections manager is registered on the bus here, and onDestroy unregisters it.
        mConnectionsManager =
            ConnectionsManager(this).apply { setConnectionListener(ExplorationConnectionListener()) }
        BusSingleton.getInstance().register(mConnectionsManager)

        LzPreferences(this).userPreferences.registerOnSharedPreferenceChangeListener(this)
        mVoiceAnnouncementsFactory = VoiceAnnouncementsFactory()
        mConnectionListener = ExplorationConnectionListener()
        mWelcomeToPlacePlugin = WelcomeToPlacePlugin(
            this,
            nearestAccessiblePlace
        )

        mMessagePointPlugin = MessagePointPlugin(this).apply {
            this.setStream(getAnnounceableMessagePoints())
        }

        // The place loader receives the nearest-place readings, deduplicated with
        // distinctUntilChanged and mapped by PlaceLoaderPluginMapper, plus the user's favourites.
        // Its placesStream becomes loadedPlacesStream below.
        val placeLoaderPlugin = PlaceLoaderPlugin(
            this,
            getConnectionsManager()!!,
            app.api,
            mVoiceAnnouncementsFactory!!,
            nearestAccessiblePlace.distinctUntilChanged().switchMap(PlaceLoaderPluginMapper),
            app.lzStorage.favouritesObservable
        )
        mPlaceLoaderPlugin = placeLoaderPlugin

        mIntersectionLoaderPlugin = IntersectionLoaderPlugin(
            getConnectionsManager()!!, app.api, mVoiceAnnouncementsFactory!!
        )
        mWhereIAmPlugin = WhereIAmPlugin(
            this, app.api,
            getConnectionsManager()!!, this.resources
        )
        mLocationAcquisitionPlugin =
            LocationAcquisitionPlugin(this, getConnectionsManager()!!, app.api)
        // Intersections loaded by one plugin are handed to WhereIAmPlugin through
        // updateIntersections.
        mIntersectionLoaderPlugin?.addIntersectionLoadedListener(object :
            IntersectionLoaderPlugin.OnIntersectionsLoadedListener {
            override fun onIntersectionsLoaded(intersections: List<Intersection>) {
                mWhereIAmPlugin?.updateIntersections(intersections)
            }
        })

        internalLoadedPlacesStream = placeLoaderPlugin.placesStream

        // Location updates exist only while permission is granted. Each distinct status switches
        // the stream: a grant starts a SmartLocation request with high accuracy, zero minimum
        // displacement and a 1000 ms interval, and a revocation disposes that request and emits
        // nothing.
        internalLocationStream = locationPermissionSubject
            .startWith(Observable.just(AndroidLocationPermissionStatus.currentPermissionStatus(this)))
            .distinctUntilChanged()
            .switchMap { permissionEvent ->
                when (permissionEvent) {
                    is AndroidLocationPermissionStatus.Granted -> Observable.create<Location> { emitter ->
                        this.locationControl =
                            SmartLocation.with(this).location(locationProvider).config(
                                io.nlopez.smartlocation.location.config.LocationParams.Builder()
                                    .setAccuracy(LocationAccuracy.HIGH)
                                    .setDistance(LOCATION_UPDATES_MIN_DISPLACEMENT)
                                    .setInterval(LOCATION_UPDATES_INTERVAL)
                                    .build()
                            )
                        // Set before start, so disposing the subscription, through switchMap or
                        // refCount, stops the location control.
                        emitter.setCancellable { locationControl?.stop() }
                        locationControl?.start { locationUpdate -> emitter.onNext(locationUpdate) }
                    }
                    is AndroidLocationPermissionStatus.NotGranted -> Observable.empty()
                }
            }
            .map { processLocationAndCachedBeaconAndMessagePoint(it.toLzLocation()) }

        internalStepsStream = androidActivityRecognitionPermissionSubject
            .startWith(Observable.just(AndroidActivityRecognitionPermissionStatus.currentPermissionStatus(this)))
            .distinctUntilChanged()
            .switchMap { permissionEvent ->
                if (permissionEvent is AndroidActivityRecognitionPermissionStatus.Granted) {
                    // A new StepsDetection is created and started each time a distinct granted
                    // status arrives, and it is dropped when the status changes.
                    val stepsDetection = StepsDetection(this)
                    stepsDetection.startStepDetection()
                    stepsDetection.stepCounterObservable
                } else Observable.empty()
            }

        // Keeps messagePointHelper and the location provider pointed at the nearest accessible
        // place. An empty reading clears only the helper's place; the provider keeps the last one
        // it was given.
        currentPlaceSubscription = accessiblePlaceHelper.accessiblePlaces
            .subscribe({
                if (it.isPresent) {
                    this.messagePointHelper.place = it.get().accessiblePlaceNode.place
                    MultipleLocationProvider.getInstance(this).setCurrentPlace(it.get().accessiblePlaceNode.place)
                } else {
                    this.messagePointHelper.place = null
                }
            }, {
                LzCountlyAnalytics.getInstance().recordThrowable(it)
            })

        // The capacity comes from remote config. EvictingQueue drops the oldest item once it is
        // full, and a capacity of 0 keeps nothing.
        recentlyAnnounced =
            EvictingQueue.create(FirebaseRemoteConfig.getInstance().getLong("max_cached_recently_announced").toInt())
        // Leaves the default NoScope and enters a fresh one now that the service is set up, so
        // NoScope's onEnter runs against a created service.
        explorationScope.value?.onExit(this)
        explorationScope.onNext(NoScope.getInstance(ExplorationScope.ExplorationScopeInfo(this)))
        explorationScope.value?.onEnter(this)

        // Gives currentStatus its first value.
        mCurrentStatus.onNext(StoppedStatus.getInstance())
        // Only non-empty beacon lists pass the filter, so it[0] below always exists. The first
        // beacon's parent place becomes messagePointHelper's place id.
        val nearbyBeacons: Observable<List<Beacon>> =
            locationPermissionSubject
                .startWith(Observable.just(AndroidLocationPermissionStatus.currentPermissionStatus(this)))
                .distinctUntilChanged()
                .switchMap { permissionEvent ->
                    when (permissionEvent) {
                        is AndroidLocationPermissionStatus.Granted ->
                            beaconHelper.beaconStream.filter { it.isNotEmpty() }
                        is AndroidLocationPermissionStatus.NotGranted -> Observable.empty()
                    }
                }
        nearbyBeaconsSubscription = nearbyBeacons.subscribeBy(
            onError = { },
            onNext = { messagePointHelper.setPlaceId(it[0].parentPlace) },
        )
        // Each nearby message point reading becomes lastMessagePoint and cancels any pending
        // discard before a new one is scheduled. The discard check therefore runs
        // LOCATION_CACHED_TIME (30 s) after the latest reading only.
        nearbyMessagePointsSubscription = locationPermissionSubject
            .startWith(Observable.just(AndroidLocationPermissionStatus.currentPermissionStatus(this)))
            .distinctUntilChanged()
            .switchMap { permissionEvent ->
                when (permissionEvent) {
                    is AndroidLocationPermissionStatus.Granted -> getNearbyMessagePoints()
                    is AndroidLocationPermissionStatus.NotGranted -> Observable.empty()
                }
            }.subscribe({
                scheduledMessagePoint?.cancel()
                lastMessagePoint = it.messagePoint
                // Runs on the Timer's own background thread. Example: 30 s pass with no new
                // reading; if the last location is outside the current place or no message point
                // is near it, the last message point is discarded from the plugin.
                Timer().schedule(LOCATION_CACHED_TIME) {
                    val location = myLocation
                    val points = messagePoints
                    if (location != null && points != null &&
                        (!locationIsContainedOnCurrentPlace(location) ||
                                noNearbyMessagePoints(location.toLzLocation(), points))
                    ) {
                        lastMessagePoint?.run {
                            mMessagePointPlugin?.discard(this)
                            scheduledMessagePoint?.cancel()
                        }
                    }
                }.also { scheduledMessagePoint = it }
            }, { })
        categoriesLoader.loadCategories()
        // Each emission rebuilds the filter over the built-in categories plus the custom ones,
        // resets it to defaults and reinitializes TTS.
        categoriesSubscription = categoriesLoader.categoriesObs
            .subscribe { customCategories: List<CustomCategory> ->
                mCategoryFilter = CategoryVoiceAnnouncementsFilter(
                    listOf(*PlaceCategory.values()) + customCategories
                )
                mCategoryFilter.resetToDefaults()
                initTTS()
            }

        // Registered last, so bus events such as permission changes reach a service whose streams
        // already exist.
        BusSingleton.getInstance().register(this)
    }

    private fun initTTS() {
        resetTts()
        LzPreferences(this).userPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * super is called so that LifecycleService dispatches its start lifecycle event.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.d("onStartCommand")
        super.onStartCommand(intent, flags, startId)

        // Ask the system to recreate the service if its process is killed.
        return Service.START_STICKY
    }

    /**
     * Each bind gets a new ExplorationBinder, and every binder delegates to this service instance.
     */
    override fun onBind(arg0: Intent): IBinder? {
        super.onBind(arg0)
        return ExplorationBinder()
    }

    /**
     * Tears down in order. It stops announcing and disposes subscriptions, runs the
     * session-finishing request while the connections manager still exists, and then cancels
     * connections. It stops location updates, unregisters from the bus and shuts down TTS. Last,
     * it stops providers, clears the beacon cache and removes the notification.
     */
    override fun onDestroy() {
        Timber.d("onDestroy")
        currentPlaceSubscription?.dispose()
        mAnnouncer?.stopProcessingMessages()
        mMessagePointPlugin?.dispose()
        mHandler?.removeCallbacksAndMessages(null)
        nearbyBeaconsSubscription?.run {
            dispose()
        }
        nearbyMessagePointsSubscription?.run {
            dispose()
        }
        // clear disposes the TTS event subscriptions but leaves the container usable.
        ttsDisposables.run(CompositeDisposable::clear)
        (application as SoldelioApp).api
            .finishSession().let { getConnectionsManager()?.execute(it, 10000) }
        Timber.d("finish_session")
        getConnectionsManager()?.cancelConnections()
        stopLocationUpdates()
        // Otto throws when unregistering an object that is not registered, so failures here are
        // only recorded.
        try {
            BusSingleton.getInstance().unregister(this)
            if (mConnectionsManager != null) {
                BusSingleton.getInstance().unregister(mConnectionsManager)
            }
        } catch (e: Exception) {
            LzCountlyAnalytics.getInstance().recordThrowable(e)
        }
        try {
            if (tts != null) {
                tts?.stopSpeakMe()
                speechUsageMonitor?.shutdown()
                BusSingleton.getInstance().unregister(tts)
                tts = null
                speechUsageMonitor = null
            }
        } catch (ignored: Exception) {
        }
        LzPreferences(this).userPreferences.unregisterOnSharedPreferenceChangeListener(this)
        (application as SoldelioApp).appTTS = null
        locationProvider.stop()
        beaconHelper.onDestroy()
        BeaconCache.deleteAll(this)
        val notificationManager =
            this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(NOTIFICATION_ID)
        super.onDestroy()
    }

    /**
     * As an Otto producer, this hands the current status's main announcement to each new
     * Announcement subscriber when it registers. It returns null when no status is set yet.
     */
    @Produce
    fun getMainAnnouncement(): Announcement? {
        return mCurrentStatus.value?.getMainAnnouncement(this)
    }

    /**
     * A method to subscribe to notifications when the connection status changes.
     */
    @Subscribe
    fun onConnectionStatusChanged(connectionStatus: ConnectionsManager.ConnectionStatus) {
        // Connection changes posted on the bus go to the current status, which decides whether to
        // react.
        mCurrentStatus.value?.onConnectionStatusChanged(this, connectionStatus)
    }

    /**
     * Engine and speed changes always rebuild TTS, and a language change does so only while
     * exploration runs. The GPS signal preference adds or removes GPSSignalPlugin on the live
     * announcer, and a plugin is created only when none exists.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        val preferences = LzPreferences(this)
        when (key) {
            "PREF_TTS_ENGINE" -> resetTts()
            "PREF_LANGUAGE" -> if (isExplorationRunning()) {
                resetTts()
            }
            "PREF_GPS_SIGNAL_ANNOUNCEMENTS" -> {
                // When no announcer exists yet, the plugin is only stored;
                // onSpeechUsageMonitorReady later builds its own if the preference is still on.
                if (preferences.gpsSignalAnnouncementsEnabled && mGPSSignalPlugin == null) {
                    val plugin = GPSSignalPlugin(resources)
                    mGPSSignalPlugin = plugin
                    mAnnouncer?.addPlugin(plugin)
                } else if (!preferences.gpsSignalAnnouncementsEnabled) {
                    mGPSSignalPlugin?.let { plugin ->
                        mAnnouncer?.removePlugin(plugin)
                        mGPSSignalPlugin = null
                    }
                }
            }
            "PREF_TTS_SPEED" -> resetTts()
        }
    }

    /**
     * Called only on Android O and later, where NotificationChannel exists. Creating a channel
     * whose id already exists updates its name and description.
     */
    private fun createNotificationChannel(): String {
        val channelId = EXPLORATION_SERVICE_NOTIFICATION_CHANNEL
        val channelName = baseContext.getString(R.string.exploration_service_notification_channel)
        val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT).apply {
            lightColor = Color.RED
            importance = NotificationManager.IMPORTANCE_DEFAULT
            lockscreenVisibility = 0
            description = baseContext.getString(R.string.exploration_service_notification_channel_description)
        }
        val notificationManager: NotificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
        return channelId
    }

    /**
     * Builds a fresh TTS from saved preferences and subscribes to its init outcome. Clearing first
     * keeps only the new engine's events wired.
     */
    private fun resetTts() {
        ttsDisposables.clear()
        tts = TTSLibraryBuilder().loadFromSharedPreferences(this).build(this)
        tts!!.init(this)
        tts?.run {
            ttsDisposables.add(
                ttsInitFailedEvent.subscribeBy(onError = { },
                    onNext = {
                        onTtsInitFailed(it)
                    })
            )
            ttsDisposables.add(
                ttsInitReadyEvent.subscribeBy(onError = { }, onNext = {
                    onTtsInitReady()
                })
            )
        }
    }

    @Subscribe
    fun onLocationPermissionGranted(e: AndroidLocationPermissionStatus.Granted) {
        // Feeding the subject restarts the location, beacon and message point streams through
        // their switchMaps. The bus event that follows tells listeners this service has seen the
        // grant.
        locationPermissionSubject.onNext(e)
        BusSingleton.getInstance().post(LocationPermissionGrantedExplorationEvent(this))
    }

    @Subscribe
    fun onLocationPermissionNotGranted(e: AndroidLocationPermissionStatus.NotGranted) {
        locationPermissionSubject.onNext(e)
    }

    @Subscribe
    fun onActivityRecognitionPermissionGranted(e: AndroidActivityRecognitionPermissionStatus.Granted) {
        androidActivityRecognitionPermissionSubject.onNext(e)
    }

    @Subscribe
    fun onActivityRecognitionPermissionNotGranted(e: AndroidActivityRecognitionPermissionStatus.NotGranted) {
        androidActivityRecognitionPermissionSubject.onNext(e)
    }

    @Subscribe
    fun onActivityRecognitionPermissionRejectedByUser(e: AndroidActivityRecognitionPermissionStatus.RejectedByUser) {
        androidActivityRecognitionPermissionSubject.onNext(e)
    }

    /**
     * Bluetooth permission only triggers a bus event; no stream in this service depends on it.
     */
    @Subscribe
    fun onBluetoothPermissionGranted(e: AndroidBluetoothPermissionStatus.Granted) {
        BusSingleton.getInstance().post(BluetoothPermissionGrantedExplorationEvent(this))
    }

    /**
     * Runs when the engine finishes init. The previous monitor is shut down and the engine becomes
     * the app-wide TTS. Once a new monitor is built and the announcer is created or rebuilt,
     * message processing starts only if exploration is running.
     */
    fun onTtsInitReady() {
        speechUsageMonitor?.shutdown()
        val tts = this.tts
        // The monitor builder needs both the TextToSpeech instance and the package name. Without
        // them nothing more happens and no announcer is created.
        if (tts != null && tts.textToSpeechInstance != null && tts.ttsPackageName != null) {
            (application as SoldelioApp).appTTS = tts
            StandardSpeechMonitorBuilder(tts.textToSpeechInstance!!, tts.ttsPackageName!!).build(this)
                .pipe { monitor: SpeechUsageMonitor ->
                    onSpeechUsageMonitorReady(tts, monitor)
                }.done {
                    // Announcements are routed to onVoiceAnnouncement, and the subscription is
                    // kept in disposableAnnouncement so pause and resume can replace it.
                    if (isExplorationRunning()) {
                        mAnnouncer!!.startProcessingMessages()
                        mAnnouncer!!.lastAnnouncementObs
                            .subscribe { onVoiceAnnouncement(it) }
                            .addTo(disposableAnnouncement)
                    }
                }
        }
    }

    /**
     * Creates the announcer once the speech monitor is ready, or restarts it if one already exists.
     */
    private fun onSpeechUsageMonitorReady(ttsNotNil: TTSLibrary, monitor: SpeechUsageMonitor): Promise<Any?, Any, Any> {
        speechUsageMonitor = monitor
        // On the first call this builds the announcer and starts it. It adds the six base plugins,
        // the category filter and, when enabled, the GPS plugin, and then calls onAnnouncerReady
        // on the current scope. The returned promise is already resolved.
        if (mAnnouncer == null) {
            val announcer = Announcer(
                this, ttsNotNil, PrioritizerFactory(), RegionSetFactory(),
                AnnouncingStrategyFactory(), speechUsageMonitor!!
            )
            announcer.start()
            announcer.addPlugin(mPlaceLoaderPlugin)
            announcer.addPlugin(mIntersectionLoaderPlugin)
            announcer.addPlugin(mWhereIAmPlugin)
            announcer.addPlugin(mLocationAcquisitionPlugin)
            announcer.addPlugin(mMessagePointPlugin)
            announcer.addPlugin(mWelcomeToPlacePlugin)
            mCategoryFilter.initialize(this)
            announcer.addFilter(mCategoryFilter)
            if (LzPreferences(this).gpsSignalAnnouncementsEnabled) {
                mGPSSignalPlugin = GPSSignalPlugin(resources)
                announcer.addPlugin(mGPSSignalPlugin)
            }
            mAnnouncer = announcer
            explorationScope.value?.onAnnouncerReady(this, announcer)
            return DeferredObject<Any?, Any, Any>().resolve(null)
        } else {
            // On later calls this waits until the old announcer stops processing and unlinks its
            // plugins. It then recurses with mAnnouncer cleared to build a new one. The returned
            // promise resolves when the rebuilt announcer is ready.
            val ready = DeferredObject<Any?, Any, Any>()
            val oldAnnouncer = mAnnouncer!!
            oldAnnouncer.stopProcessingMessages().done {
                oldAnnouncer.unlinkPlugins()
                // Cleared only if no other path has replaced the announcer meanwhile; this is what
                // lets the recursive call take the creation branch.
                if (mAnnouncer === oldAnnouncer) mAnnouncer = null
                onSpeechUsageMonitorReady(ttsNotNil, speechUsageMonitor!!).done { ready.resolve(null) }
            }
            return ready.promise()
        }
    }

    /**
     * Shows a toast that matches the failure. An unsupported language names the device locale and
     * the engine, and missing data has its own message. Any other failure is recorded as an error
     * when an exception is attached. If exploration is running, the status is then set to
     * StoppedStatus.
     */
    fun onTtsInitFailed(evt: TTSLibrary.TtsInitFailedEvent) {
        val langDataStatus: Int = evt.langDataStatus
        when (langDataStatus) {
            TextToSpeech.LANG_NOT_SUPPORTED -> {
                val errorMsg = String.format(
                    Locale.US, getString(R.string.error_tts_lang_not_supported), Locale.getDefault()
                        .getDisplayName(Locale.getDefault()), evt.ttsName
                )
                Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show()
            }
            TextToSpeech.LANG_MISSING_DATA -> {
                Toast.makeText(this, R.string.error_tts_missing_data, Toast.LENGTH_LONG).show()
            }
            else -> {
                if (evt.exception != null) {
                    Timber.e("TTS init failed.")
                    LzCountlyAnalytics.getInstance().recordThrowable(
                        RuntimeException(
                            "TTS (" + evt.ttsPackageName + ") could not be initialized.",
                            evt.exception
                        )
                    )
                    evt.exception!!.printStackTrace()
                } else {
                    Timber.e("TTS init failed. Unknown reason.")
                }
                Toast.makeText(this, R.string.error_tts_failed, Toast.LENGTH_LONG).show()
            }
        }
        if (isExplorationRunning()) {
            setStatus(StoppedStatus.getInstance())
        }
    }

    /**
     * Maps each announcement type to the item the user heard about. Message points prefer their
     * place when one exists, location acquisitions are converted to a place, and welcomes use
     * their first place. Other types record nothing.
     */
    fun onVoiceAnnouncement(announcement: VoiceAnnouncement) {
        val place: Announceable? = when (announcement) {
            is IndoorPlaceVoiceAnnouncement -> announcement.place
            is PlaceVoiceAnnouncement -> announcement.place
            is LzPlaceWelcomeVoiceAnnouncement -> announcement.places.first()
            is AcquiredLocationVoiceAnnouncement -> announcement.locationAcquisition.toPlace()
            is MessagePointVoiceAnnouncement ->
                if (announcement.messagePoint.place != null) announcement.messagePoint.place
                else announcement.messagePoint
            is ArcVoiceAnnouncement ->
                if (announcement.messagePoint.place != null) announcement.messagePoint.place
                else announcement.messagePoint
            else -> null
        }
        // Removing before adding moves an item already present to the newest end, so the queue
        // holds it once, ordered by recency. Example: [A, B, C] plus B gives [A, C, B].
        if (place != null) {
            recentlyAnnounced?.remove(place)
            recentlyAnnounced?.add(place)
        }
        // Every announcement, recorded or not, republishes the current status's main announcement.
        val mainAnnouncement = getMainAnnouncement()
        if (mainAnnouncement != null) {
            lastAnnouncement.onNext(mainAnnouncement)
        } else {
            LzCountlyAnalytics.getInstance().recordThrowable(
                RuntimeException("Main announcement is null for status of class " + mCurrentStatus.value?.javaClass?.canonicalName)
            )
        }
    }

    /**
     * The status stops first, then the announcement subscription is dropped so nothing reaches
     * onVoiceAnnouncement. The result is the announcer's stop promise, or null when no announcer
     * exists.
     */
    fun pauseAnnouncements(): Promise<*, *, *>? {
        mCurrentStatus.value?.doStop(this)
        disposableAnnouncement.clear()
        return mAnnouncer?.stopProcessingMessages()
    }

    fun resetMessagePointPlugin() {
        mMessagePointPlugin?.reset()
    }

    /**
     * Clearing before subscribing keeps one subscription. With no announcer, the status still
     * restarts but nothing is subscribed.
     */
    fun resumeAnnouncements() {
        mCurrentStatus.value?.doStart(this)
        disposableAnnouncement.clear()
        mAnnouncer?.lastAnnouncementObs
            ?.subscribe { onVoiceAnnouncement(it) }
            ?.addTo(disposableAnnouncement)
    }

    /**
     * A mismatch between the caller's expected scope and the real one is only logged. The
     * transition always proceeds from the real current scope, and the method always returns true.
     */
    fun setExplorationScope(oldExplorationScope: ExplorationScope, newExplorationScope: ExplorationScope): Boolean {
        synchronized(this) {
            val currentScope = explorationScope.value!!
            if (oldExplorationScope != currentScope) {
                Timber.e("Bad Exploration Context transition: from " + oldExplorationScope.javaClass + " to " + newExplorationScope.javaClass)
                Timber.e("Correct transition would be: from " + currentScope.javaClass + " to " + newExplorationScope.javaClass)
            }
            Timber.d("Exploration Context transition: from " + currentScope.javaClass + " to " + newExplorationScope.javaClass)
            currentScope.onExit(this)
            // The new scope's parent place id, when present, goes to messagePointHelper before the
            // scope is published, so observers of the scope find the helper already set.
            newExplorationScope.scopeInfo.parentPlaceId?.let { setIndoorPlaceId(it) }
            explorationScope.onNext(newExplorationScope)
            newExplorationScope.onEnter(this)
        }
        return true
    }

    fun startAnnouncingExplorationPlaces() {
        mAnnouncer?.removeFilter(mBlockPlacesFilter)
    }

    /**
     * This private pair is used only by the binder's setAnnouncePlaces and works on a separate
     * filter from the public pair above.
     */
    private fun startTemporarilyAnnouncingExplorationPlaces() {
        mAnnouncer?.removeFilter(mBlockTemporaryPlacesFilter)
    }

    fun stopAnnouncingExplorationPlaces() {
        mAnnouncer?.addFilter(mBlockPlacesFilter)
    }

    private fun stopTemporarilyAnnouncingExplorationPlaces() {
        mAnnouncer?.addFilter(mBlockTemporaryPlacesFilter)
    }

    fun startAnnouncingFocusedExplorationPlaces() {
        mAnnouncer?.removeFilter(mBlockFocusedExplorationFilter)
    }

    fun stopAnnouncingFocusedExplorationPlaces() {
        mAnnouncer?.addFilter(mBlockFocusedExplorationFilter)
    }

    fun startAnnouncingIntersections() {
        mAnnouncer?.removeFilter(mBlockIntersectionsFilter)
    }

    fun stopAnnouncingIntersections() {
        mAnnouncer?.addFilter(mBlockIntersectionsFilter)
    }

    fun startAnnouncingWhereIAm() {
        mAnnouncer?.removeFilter(mBlockWhereIAmFilter)
    }

    fun stopAnnouncingWhereIAm() {
        mAnnouncer?.addFilter(mBlockWhereIAmFilter)
    }

    fun startAnnouncingFocusedNavigation() {
        mAnnouncer?.removeFilter(mBlockFocusedNavigationFilter)
    }

    fun stopAnnouncingFocusedNavigation() {
        mAnnouncer?.addFilter(mBlockFocusedNavigationFilter)
    }

    private var compass: CompassDevice? = null

    /**
     * Starts the compass once, checks location permission, then subscribes to locationStream and
     * starts the location state polling. Without permission it only switches to
     * NoLocationPermissionStatus.
     */
    fun startLocationUpdates() {
        if (compass == null) {
            compass = CompassDevice.getInstance(this.baseContext)
            compass!!.start(SensorManager.SENSOR_DELAY_NORMAL)
        }
        val lzUtils = SoldelioUtils(this)
        if (!lzUtils.checkLocationPermission()) {
            Timber.e("No location permission. Transitioning to NoLocationPermissionStatus.")
            this.setStatus(NoLocationPermissionStatus.getInstance())
            return
        }
        Timber.e("Requesting location updates.")

        // This subscription keeps the shared location stream connected. Each fix updates
        // myLocation and trip stats before it reaches the announcer.
        this.locationSubscription = this.locationStream.subscribe({ location ->
            myLocation?.set(location)
            mTripStats?.newLocation(location)

            // Outdoor fixes are projected ahead by LOCATION_PREDICTION_TIME milliseconds; indoor
            // fixes are passed on as they are.
            if (!location.isIndoor()) {
                // Prediction time comes from the remote config
                val timeMillis = LOCATION_PREDICTION_TIME
                val predictedLocation = NavigationHelper().getLocationPrediction(location, timeMillis)
                if (mAnnouncer != null) {
                    mAnnouncer?.setUserLocation(predictedLocation)
                }
            } else {
                mAnnouncer?.setUserLocation(location)
            }
        }, {
            LzCountlyAnalytics.getInstance().recordThrowable(it)
        })
        // Starts the polling loop, which then reschedules itself.
        mHandler?.post(locationStateCheckRunnable)
    }

    /**
     * Disposing this subscription lets refCount stop location updates when no other consumer
     * remains. Beacon scanning and the polling loop stop as well.
     */
    fun stopLocationUpdates() {
        Timber.e("Stopping location updates")
        if (locationSubscription != null) locationSubscription!!.dispose()
        locationSubscription = null

        beaconHelper.stopScanning(this)
        mHandler?.removeCallbacks(locationStateCheckRunnable)
    }

    /**
     * Connects the beacon scan results to the beacon provider and starts that provider on the
     * shared location provider.
     */
    fun startScanning() {
        if (isScanning) {
            return
        }
        isScanning = true
        beaconHelper.startScanning(this)
        beaconProvider.setBeaconStream(getBeaconsObservable())
        locationProvider.startBeaconProvider(beaconProvider)
    }

    private var locationSubscription: Disposable? = null
    private var nearbyBeaconsSubscription: Disposable? = null
    private var nearbyMessagePointsSubscription: Disposable? = null

    fun stopScanning() {
        isScanning = false
        beaconHelper.stopScanning(this)
        locationProvider.stopBeaconProvider()
    }

    /**
     * Announces the mode, places the simulated location at the place, and sets the flag that makes
     * processLocationAndCachedBeaconAndMessagePoint return that fix for every update.
     */
    fun startSimulating(place: Place) {
        tts?.speakMe(getString(R.string.simulating_location_status))
        simulatedLocationProvider.setSimulatedLocation(place.lzLocation)
        locationProvider.startSimulatedLocationProvider(simulatedLocationProvider)
        setSimulating(Pair(place.name, true))
    }

    fun stopSimulating() {
        locationProvider.stopSimulatedLocationProvider()
        setSimulating(Pair("", false))
        tts?.speakMe(getString(R.string.simulating_location_stopped_announce))
    }

    /**
     * As an Otto producer, this gives each new TrackingEvent subscriber the current tracked place
     * and vehicle.
     */
    val trackingEvent: TrackingEvent
        @Produce get() {
            return TrackingEvent(getTrackedPlace(), getTrackedVehicle())
        }

    fun getTrackedPlace(): Place? {
        return mTrackedPlace
    }

    /**
     * Speaks only on a change between no tracked place and some tracked place. Replacing one place
     * with another is silent but still re-enters TrackingPlaceStatus, and clearing the place
     * resumes announcements. A TrackingEvent is posted in every case.
     */
    fun setTrackedPlace(mTrackedPlace: Place?) {
        if (tts != null) {
            if (this.mTrackedPlace == null && mTrackedPlace != null) {
                tts!!.speakMe(getString(R.string.tracking_started))
            } else if (this.mTrackedPlace != null && mTrackedPlace == null) {
                tts!!.speakMe(getString(R.string.tracking_finished))
            }
        }
        this.mTrackedPlace = mTrackedPlace
        if (mTrackedPlace == null) {
            resumeAnnouncements()
        } else {
            // A place replacing the tracked one is tracked anew.
            enterStatusAgain(TrackingPlaceStatus.instance)
        }
        BusSingleton.getInstance().post(trackingEvent)
    }

    fun getTrackedVehicle(): TransportVehicle? {
        return mTrackedVehicle
    }

    /**
     * Follows the same rules as setTrackedPlace, for vehicles and TrackingVehicleStatus.
     */
    fun setTrackedVehicle(mTrackedVehicle: TransportVehicle?) {
        if (tts != null) {
            if (this.mTrackedVehicle == null && mTrackedVehicle != null) {
                tts!!.speakMe(getString(R.string.tracking_started))
            } else if (this.mTrackedVehicle != null && mTrackedVehicle == null) {
                tts!!.speakMe(getString(R.string.tracking_finished))
            }
        }
        this.mTrackedVehicle = mTrackedVehicle
        if (mTrackedVehicle == null) {
            resumeAnnouncements()
        } else {
            // A vehicle replacing the tracked one is tracked anew.
            enterStatusAgain(TrackingVehicleStatus.instance)
        }
        BusSingleton.getInstance().post(trackingEvent)
    }

    fun getConnectionsManager(): ConnectionsManager? {
        return mConnectionsManager
    }

    /**
     * Also called by setExplorationScope when the new scope has a parent place.
     */
    fun setIndoorPlaceId(placeId: String) {
        messagePointHelper.setPlaceId(placeId)
    }

    /** Enters [status] even when it is the current one: it is left first, so it applies anew. */
    private fun enterStatusAgain(status: ExplorationStatus) {
        if (mCurrentStatus.value === status) setStatus(RunningStatus.getInstance())
        setStatus(status)
    }

    /**
     * Setting the current status again does nothing; enterStatusAgain forces it. Otherwise the new
     * status's apply runs first, and its main announcement is published if apply returns true. The
     * old status's onRemoveStatus then runs before the new one is emitted. An exception is
     * recorded, and if it happens before onNext the old status stays current.
     */
    fun setStatus(status: ExplorationStatus) {
        Timber.d("Status " + status.javaClass.getSimpleName())
        if (mCurrentStatus.value === status) {
            return
        }
        try {
            if (status.apply(this)) {
                val announcement = status.getMainAnnouncement(this)
                lastAnnouncement.onNext(announcement)
            }
            mCurrentStatus.value?.onRemoveStatus(this)
            mCurrentStatus.onNext(status)
        } catch (e: Exception) {
            LzCountlyAnalytics.getInstance().recordThrowable(e)
        }
    }

    /**
     * Swaps compass guidance and message point announcements: enabling replaces the message point
     * plugin with a new CompassPlugin on the shared location stream, and disabling does the
     * reverse. Disabling ignores place. Enabling needs a non-null place and restarts message
     * processing.
     */
    fun toggleCompassNavigation(place: Place?) {
        if (isCompassPluginOn) {
            isCompassPluginOn = false
            mAnnouncer?.removePlugin(mCompassPlugin)
            mAnnouncer?.addPlugin(mMessagePointPlugin)
        } else if (place != null) {
            isCompassPluginOn = true
            mCompassPlugin = CompassPlugin(this, place, locationStream)
            mAnnouncer?.startProcessingMessages()
            mAnnouncer?.removePlugin(mMessagePointPlugin)
            mAnnouncer?.addPlugin(mCompassPlugin)
        }
    }

    /**
     * Restores RunningStatus after a reconnection only while waiting for one. A failure enters
     * AwaitingConnectionStatus only when the device has no internet, so failures that occur while
     * connected leave the status as it is.
     */
    inner class ExplorationConnectionListener : ConnectionListener {
        override fun onConnectionSuccessful() {
            if (mCurrentStatus.value === AwaitingConnectionStatus.getInstance()) {
                setStatus(RunningStatus.getInstance())
            }
        }

        override fun onConnectionFailed() {
            val lzUtils = SoldelioUtils(this@ExplorationService)
            if (!lzUtils.isConnectedToInternet()) {
                setStatus(AwaitingConnectionStatus.getInstance())
            }
        }
    }

    /**
     * API for bound clients. Each member delegates to the enclosing service, so calls act on its
     * live state.
     */
    inner class ExplorationBinder : Binder() {
        fun addLocationAcquisition(laEntry: LocationAcquisitionEntry) {
            // Records the acquired location as announced and posts the current main announcement
            // on the bus, not through lastAnnouncement.
            recentlyAnnounced?.add(laEntry.toPlace())
            val mainAnnouncement = this@ExplorationService.getMainAnnouncement()
            if (mainAnnouncement != null) {
                BusSingleton.getInstance().post(mainAnnouncement)
            }
        }

        fun getTrackedPlace(): Place? {
            return this@ExplorationService.getTrackedPlace()
        }

        fun setPlaceToTrack(place: Place?) {
            this@ExplorationService.setTrackedPlace(place)
        }

        fun setTransportToTrack(vehicle: TransportVehicle?) {
            this@ExplorationService.setTrackedVehicle(vehicle)
        }

        /**
         * getMessagePointStream and getMpStream return the same stream.
         */
        fun getMessagePointStream(): Observable<MessagePoint> {
            return this@ExplorationService.getAnnounceableMessagePoints()
        }

        fun getLastAnnouncementObs(): ReplaySubject<Announcement> {
            return this@ExplorationService.getLastAnnouncement()
        }

        fun getMpStream(): Observable<MessagePoint> {
            return this@ExplorationService.getAnnounceableMessagePoints()
        }

        fun getBeaconsStream(): Observable<List<Beacon>> {
            return this@ExplorationService.getBeaconsObservable()
        }

        /**
         * Null until onCreate has passed the sign-in check.
         */
        fun getLastLocation(): Location? {
            return this@ExplorationService.myLocation
        }

        fun loadedPlacesStream(): Observable<List<Place>> {
            return this@ExplorationService.loadedPlacesStream
        }

        fun areaReadingsStream(): Observable<Optional<AccessiblePlaceReading.PlaceReading>> {
            return this@ExplorationService.getNearestAccessiblePlace()
        }

        fun getAnnounceables(): List<Announceable> {
            return this@ExplorationService.getAnnounceables()
        }

        /**
         * Throws if the custom categories have not loaded yet, because mCategoryFilter is
         * lateinit.
         */
        fun getCategoryFilter(): CategoryVoiceAnnouncementsFilter {
            return mCategoryFilter
        }

        fun setAnnounceWhereIAm(value: Boolean) {
            if (!value) {
                this@ExplorationService.stopAnnouncingWhereIAm()
            } else {
                this@ExplorationService.startAnnouncingWhereIAm()
            }
        }

        /**
         * Uses the temporary places filter, so it leaves the scope-controlled places filter alone.
         */
        fun setAnnouncePlaces(value: Boolean) {
            if (!value) {
                this@ExplorationService.stopTemporarilyAnnouncingExplorationPlaces()
            } else {
                this@ExplorationService.startTemporarilyAnnouncingExplorationPlaces()
            }
        }

        fun setAnnounceIntersections(value: Boolean) {
            if (!value) {
                this@ExplorationService.stopAnnouncingIntersections()
            } else {
                this@ExplorationService.startAnnouncingIntersections()
            }
        }

        /**
         * The indoor toggle controls the focused navigation filter.
         */
        fun setAnnounceIndoor(value: Boolean) {
            if (!value) {
                this@ExplorationService.stopAnnouncingFocusedNavigation()
            } else {
                this@ExplorationService.startAnnouncingFocusedNavigation()
            }
        }

        fun pauseAnnouncements(): Promise<*, *, *>? {
            return this@ExplorationService.pauseAnnouncements()
        }

        fun resumeAnnouncements() {
            this@ExplorationService.resumeAnnouncements()
        }

        val locationStream: Observable<LzLocation>
            get() = this@ExplorationService.locationStream
        val explorationScope: ExplorationScope
            get() {
                // value!! cannot fail, because the subject was created with a default and only
                // ever receives new scopes.
                return this@ExplorationService.explorationScope.value!!
            }
        /**
         * Each read wraps the subject in a new shared observable. A subscriber that joins after
         * the share has connected does not get the value already emitted; explorationScope gives
         * the current one.
         */
        val explorationScopeStream: Observable<ExplorationScope>
            get() =
                this@ExplorationService.explorationScope.share()

        fun getExplorationStatusStream(): Observable<ExplorationStatus> {
            return this@ExplorationService.currentStatus.share()
        }

        fun isCompassActive(): Boolean {
            return this@ExplorationService.isCompassPluginOn
        }

        fun toggleCompassNavigation(place: Place?) {
            this@ExplorationService.toggleCompassNavigation(place)
        }

        fun setSimulatePlace(place: Place) {
            this@ExplorationService.startSimulating(place)
        }

        fun stopSimulating() {
            this@ExplorationService.stopSimulating()
        }

        fun getSimulationObservable() = this@ExplorationService.getSimulatingLocation()
        fun getStepCountStream() = this@ExplorationService.stepCounterStream

    }

    /**
     * Times are in milliseconds. The cached-beacon windows are compared with
     * System.currentTimeMillis differences, and the update interval feeds both the location
     * request and the 2000 ms polling delay.
     */
    companion object {
        const val ENTRANCE_LOCATION_CACHED_TIME: Long = 10_000
        const val EXPLORATION_SERVICE_NOTIFICATION_CHANNEL = "exploration_notification_channel"
        const val LOCATION_CACHED_TIME: Long = 30_000
        const val LOCATION_UPDATES_INTERVAL: Long = 1000L
        const val LOCATION_UPDATES_MIN_DISPLACEMENT = 0.0f
        const val NOTIFICATION_ID = 1

        /**
         * Companion state belongs to the process, not to a service instance, so the running flag
         * outlives a destroyed service until setExplorationStarted changes it.
         * isExplorationRunning treats a missing value as false.
         */
        private val explorationStartedSubject = BehaviorSubject.createDefault(false)
        val explorationStartedObservable: BehaviorSubject<Boolean> = explorationStartedSubject

        fun isExplorationRunning(): Boolean {
            return explorationStartedSubject.value ?: false
        }

        fun setExplorationStarted(started: Boolean) {
            explorationStartedSubject.onNext(started)
        }
    }

    /**
     * Bus event payloads carrying the service, posted after location or Bluetooth permission is
     * granted.
     */
    inner class LocationPermissionGrantedExplorationEvent(var explorationService: ExplorationService)
    inner class BluetoothPermissionGrantedExplorationEvent(var explorationService: ExplorationService)

    /**
     * The setters are internal, so code outside the module can only read the event. Both fields
     * default to null.
     */
    class TrackingEvent(trackedPlace: Place? = null, trackedVehicle: TransportVehicle? = null) {
        var trackedPlace: Place? = trackedPlace
            internal set
        var trackedVehicle: TransportVehicle? = trackedVehicle
            internal set
    }
}

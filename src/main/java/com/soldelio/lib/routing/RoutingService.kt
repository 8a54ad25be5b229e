/*
 * onCreate does the setup in a fixed order: it injects the router with Dagger, configures it from
 * Remote Config, goes to the foreground and binds to the exploration service. Each start command
 * then sets the route's accessibility level and the parent place. When the exploration binder
 * connects, its location stream goes into locationStreams and readiness turns true. Clients bound
 * through LocalBinder share one router, one location stream and the readiness flag. onDestroy
 * undoes these steps.
 */
package com.soldelio.lib.routing

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.location.Location
import android.os.Binder
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.fasterxml.jackson.core.JsonProcessingException
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.soldelio.R
import com.soldelio.data.routing.LzLocation
import com.soldelio.data.routing.Tolerance
import com.soldelio.di.SoldelioAppModule
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.MultipleLocationProvider
import com.soldelio.lib.SoldelioApp
import com.soldelio.lib.cache.LzCache
import com.soldelio.lib.exploration.ExplorationService
import com.soldelio.lib.parsing.LzObjectMapper
import com.soldelio.ui.MainActivity
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import javax.inject.Inject

/**
 * Runs a route in the foreground, so guidance goes on with the screen off. The router follows the
 * locations of the exploration service (which this service binds to) and is ready once they flow.
 * Started with the accessibility level of the route ("INTENT_ACCESSIBILITY_LEVEL") and the place the
 * destination is inside ("INTENT_PARENT_PLACE_ID").
 */
class RoutingService : Service(), ServiceConnection {

    /**
     * Handed to every client in onBind. Its getters return the service's own fields, so all bound
     * clients share the same router, locations and readiness.
     */
    inner class LocalBinder : Binder() {
        fun getService(): Router = router

        fun getLocations(): Observable<Location> = locations

        fun getRouterReady(): Observable<Boolean> = routerReady
    }

    /**
     * Set by Dagger in onCreate. Any read before the injection throws
     * UninitializedPropertyAccessException.
     */
    @set:Inject
    lateinit var router: Router

    /**
     * Holds the exploration binder's stream. locations switches to each newly pushed stream and
     * drops the previous one. replay(1).refCount() shares one upstream subscription among clients,
     * hands a new subscriber the last location, and unsubscribes once the last client leaves.
     */
    private val locationStreams = BehaviorSubject.create<Observable<LzLocation>>()

    /**
     * The user's locations, once the exploration service is bound.
     */
    val locations: Observable<Location> = locationStreams
        .switchMap { it }
        .map<Location> { it }
        .replay(1)
        .refCount()

    /**
     * Starts as false, so a client that subscribes before the exploration service connects sees
     * false first.
     */
    private val routerReady = BehaviorSubject.createDefault(false)
    private val binder = LocalBinder()
    /**
     * True only when bindService reported success; onDestroy unbinds only in that case.
     */
    private var explorationBound = false
    /**
     * At most one parent-place lookup is kept at a time.
     */
    private var parentPlaceSubscription: Disposable? = null

    override fun onCreate() {
        super.onCreate()
        val app = application as SoldelioApp
        // Injection must run before configureRouter, which uses the lateinit router.
        DaggerRoutingServiceComponent.builder()
            .soldelioAppModule(SoldelioAppModule(app))
            .routingServiceModule(RoutingServiceModule(this, app))
            .build()
            .inject(this)
        configureRouter()
        startForeground(NOTIFICATION_ID, buildNotification())
        // BIND_AUTO_CREATE starts the exploration service if it isn't already running. The stream
        // arrives later, in onServiceConnected.
        explorationBound = bindService(Intent(this, ExplorationService::class.java), this, Context.BIND_AUTO_CREATE)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Repeated for every start request with the same id, so the one notification is replaced
        // rather than added.
        startForeground(NOTIFICATION_ID, buildNotification())
        intent?.let {
            // Without the extra the level is 0.0.
            router.setAccesibilityLevel(it.getDoubleExtra(INTENT_ACCESSIBILITY_LEVEL, 0.0))
            // Without a parent place id the last one set stays in effect.
            it.getStringExtra(INTENT_PARENT_PLACE_ID)?.let { placeId -> useParentPlace(placeId) }
        }
        // START_NOT_STICKY: after the system kills the service it is not recreated until someone
        // starts it again.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent): IBinder = binder

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // A binder of any other type is ignored, and readiness is left as it was.
        val exploration = service as? ExplorationService.ExplorationBinder ?: return
        locationStreams.onNext(exploration.locationStream)
        routerReady.onNext(true)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // The last stream stays in locationStreams; only readiness changes.
        routerReady.onNext(false)
    }

    override fun onDestroy() {
        // The router stops first, before its location source and readiness go away.
        router.stop()
        parentPlaceSubscription?.dispose()
        // Unbinding a connection that isn't bound throws IllegalArgumentException, hence the flag
        // check.
        if (explorationBound) {
            unbindService(this)
            explorationBound = false
        }
        routerReady.onNext(false)
        // true also removes the ongoing notification.
        stopForeground(true)
        super.onDestroy()
    }

    /**
     * Locations inside the place the destination is in are placed on its floors.
     */
    private fun useParentPlace(placeId: String) {
        // Cancels an earlier lookup, so a late answer for an older place can't overwrite the newer
        // one.
        parentPlaceSubscription?.dispose()
        // take(1) acts on the cached place once. An empty result sets nothing, and errors are only
        // recorded.
        parentPlaceSubscription = LzCache.placeCache[placeId].take(1).subscribe({ place ->
            if (place.isPresent) MultipleLocationProvider.getInstance(this).setCurrentPlace(place.get())
        }, { LzCountlyAnalytics.getInstance().recordThrowable(it) })
    }

    /**
     * Update distances, times and tolerances come from Remote Config; keys without a value use
     * the defaults here.
     */
    private fun configureRouter() {
        val config = FirebaseRemoteConfig.getInstance()
        // Remote Config returns 0 for a numeric key with no value, so any result that isn't
        // positive falls back. For example, an unset routing_min_update_time_ms gives 10_000, and
        // a server value of 0 or -5 does too.
        fun long(key: String, default: Long) = config.getLong(key).takeIf { it > 0 } ?: default
        fun double(key: String, default: Double) = config.getDouble(key).takeIf { it > 0 } ?: default
        // A blank value gives no tolerance. Otherwise doubled backticks become double quotes
        // before the text is parsed as JSON into a Tolerance, and a parse failure is recorded and
        // also gives null.
        fun tolerance(key: String): Tolerance? = config.getString(key).takeIf { it.isNotBlank() }?.let {
            try {
                LzObjectMapper.instance.readValue(it.replace("``", "\""), Tolerance::class.java)
            } catch (e: JsonProcessingException) {
                LzCountlyAnalytics.getInstance().recordThrowable(e)
                null
            }
        }
        router.setConfigValues(
            minUpdateDistanceInMts = long("routing_min_update_distance_mts", 3),
            minUpdateDistanceOutdoorInMts = long("routing_min_update_distance_outdoor_mts", 10),
            minUpdateTimeInMillis = long("routing_min_update_time_ms", 10_000),
            tolerances = tolerance("routing_tolerances"),
            thresholdDistance = tolerance("routing_threshold_distances"),
            calibrationThresholdInDegrees = double("routing_calibration_threshold_degrees", 20.0),
            minCalibrationUpdateTimeInSeconds = long("routing_min_calibration_update_time_s", 3),
            progressUpdateThreshold = double("routing_progress_update_threshold", 2.0)
        )
    }

    private fun buildNotification(): android.app.Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW shows the notification without sound.
            val channel = NotificationChannel(CHANNEL_ID, getString(R.string.routing), NotificationManager.IMPORTANCE_LOW)
            // Channels exist only from Android O on. Creating one again with the same id does no
            // harm, so this runs on every build.
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        }
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.lz_icon_status_bar)
            .setContentTitle(getString(R.string.on_route))
            .setOngoing(true)
            .setContentIntent(MainActivity.makePendingIntentFor(this, MainActivity.SECTION_EXPLORATION))
            .build()
    }

    companion object {
        const val INTENT_ACCESSIBILITY_LEVEL = "INTENT_ACCESSIBILITY_LEVEL"
        const val INTENT_PARENT_PLACE_ID = "INTENT_PARENT_PLACE_ID"
        private const val CHANNEL_ID = "routing_service_channel"
        private const val NOTIFICATION_ID = 2
    }
}

/*
 * Merges location fixes from several providers into one stream for a single listener. This object
 * is itself the listener of every provider it starts, so each fix from the fused GPS provider,
 * beacon providers or a simulated provider enters onLocationUpdated. There the fix gets a compass
 * or remembered bearing, is replaced by the last simulated fix while simulating, and is then
 * tagged with the current place and snapped onto the current route. The result becomes the last
 * location and goes to the listener passed to start. Place and route set later apply only to fixes
 * that arrive after the call.
 */
package com.soldelio.lib

import android.content.Context
import android.location.Location
import com.soldelio.data.place.Place
import com.soldelio.data.routing.LzLocation
import com.soldelio.data.routing.Route
import com.soldelio.data.routing.toLzLocation
import com.soldelio.lib.beacons.BeaconLocationProvider
import com.soldelio.lib.routing.GPSLocator
import io.nlopez.smartlocation.OnLocationUpdatedListener
import io.nlopez.smartlocation.location.LocationProvider
import io.nlopez.smartlocation.location.config.LocationParams
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesWithFallbackProvider
import io.nlopez.smartlocation.utils.Logger
import timber.log.Timber
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

class MultipleLocationProvider(private var mContext: Context?) : LocationProvider, OnLocationUpdatedListener {

    private var params: LocationParams? = null
    private var mListener: OnLocationUpdatedListener? = null
    private var singleUpdate: Boolean = false
    private var logger: Logger? = null
    /**
     * Holds every provider added so far; stop leaves them in the list, and the next start starts
     * all of them again.
     */
    private val providers = ArrayList<LocationProvider>()
    private var isStarted: Boolean = false

    private var mLastLocation: LzLocation? = null
    private var targetRoute: Route? = null
    private var place: Place? = null
    /**
     * True from startSimulatedLocationProvider until stopSimulatedLocationProvider; while true,
     * non-simulated fixes are replaced by the last simulated one.
     */
    private var isSimulating: Boolean = false

    var lastGpsLocation: LzLocation? = null
    var lastSimulatedLocation: LzLocation? = null

    /**
     * Last nonzero bearing seen, set back to 0 by the timer five seconds after the most recent
     * one.
     */
    @Volatile
    var lastBearing: Float = 0F
    var scheduledBearing: TimerTask? = null
    // One timer for every bearing reset, so no thread is left behind per update.
    private val bearingTimer by lazy { Timer(true) }


    /**
     * Tags a fix with the current place only when the fix has no building yet and lies inside the
     * place's polygon. The new LzLocation takes the place id and the first floor marked reachable
     * from GPS, or null if none is, and copies the fix's data through set. With no place, it
     * returns the fix unchanged.
     */
    private fun processLocationBasedInPolygon(location: LzLocation): LzLocation {
        // Check if the location is in a Place
        return (location as? LzLocation).safeLet(place) { safeLocation, safePlace ->
            if (safeLocation.building == null && safePlace.containsLatLng(safeLocation.toLatLng())) {
                LzLocation(safePlace.id, safePlace.innerFloors.filterValues { it.reachableFromGPS }.keys.firstOrNull()).apply {
                    set(safeLocation)
                }
            } else {
                location
            }
        } ?: location
    }

    /**
     * Snaps a fix to the nearest point on any step of the route's first leg that starts or ends on
     * the fix's floor.
     */
    private fun projectLocationToSegmentOfRoute(route: Route, originalLocation: LzLocation): LzLocation {

        // A beacon fix under 1.5 m accuracy is treated as exact and is not moved.
        if (originalLocation.provider == "BeaconLocationProvider" && originalLocation.accuracy < 1.5F)
            return originalLocation

        var minimalDistance = Double.MAX_VALUE
        var location = originalLocation.copy()
        location.latitude = originalLocation.latitude
        location.longitude = originalLocation.longitude

        // Assuming that one leg is all they can hold
        val steps = route.legs.firstOrNull()?.steps
        if (steps != null) {
            steps.filter {
                it.startInsideFloor == originalLocation.floor || it.endInsideFloor == originalLocation.floor
            }.forEach { // Only consider steps that start or end on the current floor
                val segStart = Location("")
                val segEnd = Location("")
                segStart.latitude = it.startLocation.latitude
                segStart.longitude = it.startLocation.longitude
                segEnd.latitude = it.endLocation.latitude
                segEnd.longitude = it.endLocation.longitude

                val nh = NavigationHelper()
                val candidate = nh.getProjectionToSegment(segStart, segEnd, originalLocation)
                // Keeps the closest projection; the floor taken is the step's start floor, even
                // when only its end floor matched.
                val distance = originalLocation.distanceTo(candidate).toDouble()
                if (distance < minimalDistance) {
                    minimalDistance = distance
                    location = candidate.toLzLocation(originalLocation.building, it.startInsideFloor)
                }
            }
        } else {
            Timber.d("Not using projection")
        }
        // A fix farther from the route than the routing tolerance is off the route, as is one with
        // no step on its floor (minimalDistance stays Double.MAX_VALUE): it stays where it is.
        if (minimalDistance > GPSLocator.DEFAULT_TOLERANCE) return originalLocation
        // Accuracy becomes the larger of the distance to the chosen projection and the original
        // accuracy: a 4 m snap of a 2 m fix reports 4.
        location.accuracy = maxOf(minimalDistance.toFloat(), originalLocation.accuracy)
        return location
    }

    override fun init(mContext: Context, logger: Logger) {
        Timber.d("Init provider")
        this.mContext = mContext
        this.logger = logger
    }

    override fun onLocationUpdated(location: Location?) {
        if (location == null) return
        val compass = mContext?.let { CompassDevice.getInstance(it) }
        // A compass with sensors supplies the bearing; without one, the fix keeps its own.
        location.bearing = if (compass == null || !compass.hasSensors()) location.bearing else compass?.lastBearing ?: location.bearing
        // Only a nonzero bearing restarts the five-second reset, so a run of zero bearings lets
        // lastBearing fall back to 0.
        if (location.bearing != 0F) {
            // Reset bearing 5 seconds after no update
            scheduledBearing?.cancel()
            lastBearing = location.bearing
            val bearingReset = object : TimerTask() {
                override fun run() {
                    lastBearing = 0F
                }
            }
            // The timer's thread writes lastBearing, which is volatile so this method sees it.
            bearingTimer.schedule(bearingReset, 5000L)
            scheduledBearing = bearingReset
        }

        // A plain Location becomes an LzLocation with null building and floor before its fields
        // are copied in.
        var modifiedLocation = location as? LzLocation ?: LzLocation(null, null)
        modifiedLocation.set(location)

        if (modifiedLocation.bearing == 0F) {
            // A fix without a bearing inherits the last one for up to five seconds.
            modifiedLocation.bearing = lastBearing
        }
        // While simulating, a GPS or beacon fix forwards the last simulated fix instead and
        // returns early, so it is neither stored nor snapped.
        lastSimulatedLocation?.let {
            if (isSimulating) {
                if (modifiedLocation.provider != "SimulatedLocationProvider") {
                    mListener?.onLocationUpdated(it)
                    return
                }
            }
        }
        // Simulated fixes also count as GPS here, since only beacon fixes are excluded.
        if (location.provider != "BeaconLocationProvider")
            lastGpsLocation = location.toLzLocation()
        if (location.provider == "SimulatedLocationProvider")
            lastSimulatedLocation = location.toLzLocation()
        // The place step runs first because it can set the building and floor, and the route step
        // filters steps by floor.
        modifiedLocation = processLocationBasedInPolygon(modifiedLocation)
        modifiedLocation = if (targetRoute != null)
            projectLocationToSegmentOfRoute(targetRoute!!, modifiedLocation)
        else modifiedLocation

        // Both branches store the processed fix, so the last location is always the most recent
        // forwarded one.
        if (mLastLocation == null) {
            mLastLocation = modifiedLocation
        } else if (modifiedLocation != null) {
            mLastLocation = modifiedLocation
        }
        mListener?.onLocationUpdated(modifiedLocation)
    }

    /**
     * Every call replaces the context provider of an earlier start, then starts all providers.
     */
    override fun start(mListener: OnLocationUpdatedListener, params: LocationParams?, singleUpdate: Boolean) {

        val providerContext = mContext
        this.params = params
        this.singleUpdate = singleUpdate
        this.mListener = mListener
        isStarted = true

        // Initialize the service
        providers.filterIsInstance<LocationGooglePlayServicesWithFallbackProvider>().forEach { it.stop(); providers.remove(it) }
        val contextLocationProvider = LocationGooglePlayServicesWithFallbackProvider(providerContext)
        contextLocationProvider.init(providerContext, logger)
        providers.add(contextLocationProvider)
        providers.forEach {
            it.start(this, params, singleUpdate)
        }

    }


    fun startBeaconProvider(provider: BeaconLocationProvider) {
        providers.add(provider)
        // Before start, the provider is only listed and starts with the rest when start is called.
        if (isStarted) provider.start(this, params, singleUpdate)
    }

    fun startSimulatedLocationProvider(simulatedLocationProvider: SimulatedLocationProvider) {
        // Only one simulated provider can be added until the current one is stopped.
        if (isSimulating) return
        providers.add(simulatedLocationProvider)
        simulatedLocationProvider.start(this, params, singleUpdate)
        isSimulating = true
    }

    override fun stop() {
        Timber.d("Stopping provider")
        isStarted = false
        providers.forEach{it.stop()}
    }

    fun stopBeaconProvider() {
        // Filtering first makes a copy, so removing from providers inside forEach does not disturb
        // the iteration.
        providers
            .filterIsInstance<BeaconLocationProvider>()
            .forEach{ it.stop(); providers.remove(it)}
    }

    fun stopSimulatedLocationProvider() {
        if (!isSimulating) return
        // Stopped simulated providers stay in providers; the last simulated fix also stays stored.
        providers
            .filterIsInstance<SimulatedLocationProvider>()
            .forEach{ Timber.d("$it"); it.stop()}
        isSimulating = false
    }

    override fun getLastLocation(): Location? {
        return mLastLocation
    }

    fun setCurrentPlace(place: Place) {
        this.place = place
    }

    fun setCurrentRoute(route: Route) {
        targetRoute = route
    }

    fun destroyRoute() {
        targetRoute = null
    }

    companion object {
        /**
         * Synchronized so concurrent first calls build one instance; the first caller's context is
         * kept and later contexts are ignored.
         */
        @Synchronized
        fun getInstance(context: Context): MultipleLocationProvider {
            if (multipleLocationProvider == null) {
                multipleLocationProvider = MultipleLocationProvider(context)
            }
            return multipleLocationProvider!!
        }

        private var multipleLocationProvider: MultipleLocationProvider? = null

        /**
         * Returns null, after logging, when getInstance has not yet been called.
         */
        fun getBuiltInstance(): MultipleLocationProvider? {
            if (multipleLocationProvider == null) {
                Timber.i("MultipleLocationProvider not initialized yet!")
            }
            return multipleLocationProvider
        }
    }
}

package com.soldelio.lib.routing

import com.soldelio.data.place.Place
import com.soldelio.data.routing.LzLocation
import com.soldelio.data.routing.Route
import com.soldelio.data.routing.RoutingOptions
import com.soldelio.lib.MultipleLocationProvider
import com.soldelio.lib.beacons.BeaconLocationProvider
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * Requests fresh routes from a directions provider and publishes them on [route].
 */
abstract class RoutingProvider (options: RoutingOptions) {
    open var options : RoutingOptions = options

    abstract fun requestRoute (location: LzLocation, place: Place, reduceMobility: Double, isHighSpeedMode: String, bearing: Double = 0.0)

    abstract fun start()
    abstract fun stop()

    /**
     * Created per provider and replaced, keeping its last route, after it delivers an error; errors
     * and route results for every subscriber flow through the current subject.
     */
    private var routeSubject = BehaviorSubject.create<RoutingProviderResult>()
    open val route: Observable<RoutingProviderResult>
        get() = routeSubject


    data class RoutingProviderResult(val route: Route, val startingLocation: LzLocation)

    /**
     * Order matters: subscribers receive the route before both beacon providers switch to it.
     */
    fun onRoute (route: Route, startingLocation: LzLocation) {
        routeSubject.onNext(RoutingProviderResult(route, startingLocation))
        BeaconLocationProvider.instance.setCurrentRoute(route)
        val liveBeaconsLocationProvider = MultipleLocationProvider.getBuiltInstance()
        /**
         * Skipped when no multiple location provider has been built yet.
         */
        liveBeaconsLocationProvider?.setCurrentRoute(route)
    }
   fun onRouteError (error: Throwable) {
       // Only forwards the error when the subject's check passes, so a failing route request
       // leaves the stream open otherwise.
       if (routeSubject.hasObservers()) {
           val lastResult = routeSubject.value
           routeSubject.onError(error)
           routeSubject = lastResult?.let { BehaviorSubject.createDefault(it) }
               ?: BehaviorSubject.create<RoutingProviderResult>()
       }
   }
}

/*
 * Requests routes from the Firebase API and reports them through RoutingProvider's onRoute and
 * onRouteError. requestRoute picks the destination floor, builds the getRoute call and enqueues it
 * with retry, and the inner callback handles the reply. A successful reply reports its first route
 * and stores it with its starting location in lastRoute and lastLocation. Later null, empty or
 * failed replies fall back to that stored pair. stop tears down routes held by the beacon and
 * multiple-location providers.
 */
package com.soldelio.lib.routing

import com.google.common.base.Optional
import com.soldelio.data.place.Place
import com.soldelio.data.routing.LzLocation
import com.soldelio.data.routing.Route
import com.soldelio.data.routing.RoutingOptions
import com.soldelio.data.routing.RoutingStep
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.MultipleLocationProvider
import com.soldelio.lib.MyConnectionCallback
import com.soldelio.lib.beacons.BeaconLocationProvider
import com.soldelio.lib.cache.LzCache
import com.soldelio.network.ConnectionsManager
import com.soldelio.network.LzFirebaseApi
import io.reactivex.rxjava3.core.Observable
import retrofit2.Call
import retrofit2.Response
import java.util.Locale

class LzInstructionsProvider(
    val connectionsManager: ConnectionsManager,
    val api: LzFirebaseApi,
    options: RoutingOptions
) : RoutingProvider(options) {

    /**
     * Set only from a non-empty reply and paired with lastLocation as the fallback for later null,
     * empty or failed replies; a non-successful HTTP reply does not use it.
     */
    var lastRoute: Route? = null
    var lastLocation: LzLocation? = null

    /**
     * Nothing is set up here; routes are fetched only through requestRoute.
     */
    override fun start() {

    }

    /**
     * The result arrives asynchronously through InstructionsProviderConnectionCallback, so this
     * returns before onRoute or onRouteError runs. The destination building is sent only when the
     * place's parent type is "Place". announceFormat is uppercased with Locale.US so the sent
     * value does not depend on the device locale.
     */
    override fun requestRoute(
        fromLocation: LzLocation,
        toPlace: Place,
        reduceMobility: Double,
        announceFormat: String,
        bearing: Double
    ) {
        (if (fromLocation.floor != null && toPlace.inFloor != null && toPlace.inFloor!!.contains(
                fromLocation.floor!!
            )
        ) {
            // Keeps the user's floor when the place spans it: from floor 2 to a place on [1, 2]
            // asks for floor 2.
            fromLocation.floor!!
        } else {
            // Otherwise the place's first floor is used: from floor 3 to [1, 2] gives 1; it is
            // null if the place lists no floors.
            toPlace.inFloor.firstOrNull()
        }).let { floor ->
            connectionsManager.enqueueWithRetry(
                api.getRoute(
                    fromLatLng = "${fromLocation.latitude},${fromLocation.longitude}",
                    toLatLng = "${toPlace.latitude},${toPlace.longitude}",
                    travelMode = options.travelMode.name,
                    fromFloor = fromLocation.floor,
                    toFloor = floor,
                    fromBuilding = fromLocation.building,
                    toBuilding = if (toPlace.parentType == "Place") toPlace.parentId else null,
                    reducedMobility = reduceMobility,
                    announceFormat = announceFormat.uppercase(Locale.US),
                    userBearing = bearing,
                    unitSystem = options.unitSystem.name
                ),
                InstructionsProviderConnectionCallback(fromLocation, toPlace)
            )
        }
    }

    /**
     * Only routes held by the two location providers are cleared; lastRoute and lastLocation stay
     * set.
     */
    override fun stop() {
        BeaconLocationProvider.instance.destroyRoute()
        MultipleLocationProvider.getBuiltInstance()?.destroyRoute()
    }

    /**
     * Holds the request's start and destination so the reply can be stamped with them.
     */
    inner class InstructionsProviderConnectionCallback(
        private val startingLocation: LzLocation,
        val location: Place
    ) :
        MyConnectionCallback<List<Route>?>() {
        override fun onResponse(call: Call<List<Route>?>, response: Response<List<Route>?>) {
            // The base callback runs before any route handling.
            super.onResponse(call, response)
            if (response.isSuccessful) {
                @Suppress("UNCHECKED_CAST")
                val routes: List<Route>? = response.body() as List<Route>?

                if (routes == null) {
                    // A null body reuses the previous route with its old starting location, not
                    // the new one; only when there is no previous route is it an error.
                    if (lastRoute != null && lastLocation != null) {
                        onRoute(lastRoute!!, lastLocation!!)
                    } else {
                        onRouteError(Throwable("null response"))
                    }
                } else if (routes.isEmpty()) {
                    // An empty list reuses the previous route if present, otherwise it reports
                    // NoRouteFoundError.
                    if (lastRoute != null && lastLocation != null) {
                        onRoute(lastRoute!!, lastLocation!!)
                    } else {
                        onRouteError(NoRouteFoundError())
                    }
                } else {
                    // Only the first returned route is used, and its destination is set to the
                    // requested place.
                    val route = routes[0]
                    route.destination = location
                    // The route is reported right away and again once its inside places are cached
                    (route.steps.flatMap {
                        listOf(
                            it.startInsidePlace,
                            it.endInsidePlace
                        )
                    }.filterNotNull().distinct().map {
                        @Suppress("UNCHECKED_CAST")
                        LzCache.placeCache[it] as Observable<Optional<Place>>?
                    }.let { places ->
                        Observable.combineLatest(
                            places.filterNotNull()
                        ) { it.toList() as List<Optional<Place>> }
                    } as? Observable<List<Optional<Place>>>)?.take(1)?.subscribe(
                        { list ->
                            list.filter { it.isPresent }.map { it.get() }.forEach {
                                // Absent optionals are skipped, and present places are indexed by
                                // id in the route's cache.
                                route.placesCache[it.id!!] = it
                            }
                            lastRoute = route
                            lastLocation = startingLocation
                            onRoute(route, startingLocation)
                        },
                        {
                            // A cache error is only recorded; the route is still reported by the
                            // lines below.
                            LzCountlyAnalytics.getInstance().recordThrowable(it)
                        }
                    )

                    // If the cache observables emit on subscribe, the cached report above has
                    // already run, so this report comes second.
                    lastRoute = route
                    lastLocation = startingLocation
                    onRoute(route, startingLocation)
                }
            } else {
                // A non-successful reply reports an error without the last-route fallback used in
                // the other cases.
                onRouteError(Throwable("request not successful"))
            }
        }

        override fun onFailure(call: Call<List<Route>?>, t: Throwable) {
            super.onFailure(call, t)
            LzCountlyAnalytics.getInstance().recordThrowable(t)
            // A transport failure is recorded first and then falls back to the last route, as null
            // and empty replies do.
            if (lastRoute != null && lastLocation != null) {
                onRoute(lastRoute!!, lastLocation!!)
            } else {
                onRouteError(t)
            }
        }
    }
}

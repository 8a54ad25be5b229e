/*
 * Builds the routing objects for one RoutingService: the service itself, its location stream, a
 * GPSLocator over that stream, a ConnectionsManager, an LzInstructionsProvider and the Router that
 * joins them. Several methods take other methods' results as parameters, so the locations are
 * needed before the locator and the Router, and a ConnectionsManager before the provider.
 */
package com.soldelio.lib.routing

import android.location.Location
import com.soldelio.data.routing.Route
import com.soldelio.data.routing.RoutingOptions
import com.soldelio.lib.SoldelioApp
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.UnitSystem
import com.soldelio.network.ConnectionsManager
import com.soldelio.network.LzFirebaseApi
import io.reactivex.rxjava3.core.Observable

class RoutingServiceModule (private val service: RoutingService,
                            private val lzApp: SoldelioApp) {
    fun provideRoutingServiceWrapper(): RoutingService {
        return service
    }
    fun provideLocator(locationStream: Observable<Location>): Locator {
        return GPSLocator(locationStream)
    }
    /**
     * The Router also gets the app's TTS and the service's application context.
     */
    fun provideRoutingService (provider: RoutingProvider, locations: Observable<Location>, locator: Locator ): Router {
        return Router(provider, lzApp.appTTS, locator, locations, service.applicationContext)
    }

    fun provideLocations (routingService: RoutingService): Observable<Location> {
        return routingService.locations
    }

    fun provideRoutingProvider (connectionsManager: ConnectionsManager, api: LzFirebaseApi): RoutingProvider {
        // Fixed at build time: walking mode, an empty set, and the unit system read from
        // preferences when this runs.
        val provider = LzInstructionsProvider(
                connectionsManager,
                api,
                RoutingOptions(
                        Route.TravelMode.WALKING,
                        emptySet(),
                        UnitSystem.fromString(LzPreferences(service.applicationContext).getMeasurementSystem())
                )
        )
        return provider
    }

    fun provideConnectionsManager (routingService: RoutingService) : ConnectionsManager {
        return ConnectionsManager(routingService)
    }


}

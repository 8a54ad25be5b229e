/*
 * Supplies screens with the connections manager, location stream and API of their activity.
 */
package com.soldelio.di

import com.soldelio.data.routing.LzLocation
import com.soldelio.network.ConnectionsManager
import com.soldelio.network.LzFirebaseApi
import com.soldelio.ui.BaseLzActivity
import dagger.Module
import dagger.Provides
import io.reactivex.rxjava3.core.Observable

/**
 * Bindings taken from the activity a screen runs in.
 */
@Module
class BaseLzActivityModule {

    @Provides
    fun provideConnectionsManager(activity: BaseLzActivity): ConnectionsManager {
        // When the activity has no manager of its own, each request gets a fresh one, and that one
        // is not stored back on the activity.
        return activity.connectionsManager ?: ConnectionsManager(activity)
    }

    /**
     * Locations of the exploration service, followed again whenever the activity rebinds to it.
     */
    @Provides
    fun provideLocationStream(activity: BaseLzActivity): Observable<LzLocation> {
        // switchMap drops the previous location stream on each connection change; a false value or
        // a missing service gives an empty stream until the next true.
        return activity.explorationConnectedStream.switchMap { connected ->
            activity.expService?.takeIf { connected }?.locationStream ?: Observable.empty()
        }
    }

    @Provides
    fun provideLzApi(activity: BaseLzActivity): LzFirebaseApi {
        return activity.api
    }
}

package com.soldelio.lib.routing

import com.soldelio.data.routing.Route
import io.reactivex.rxjava3.functions.Function

// Pairs each locator result with the route of a STARTED status.
internal class InitInstructionsStarted(private val status: Router.Status?)
    : Function<GPSLocator.GPSLocatorResult,Pair<GPSLocator.GPSLocatorResult,Route>> {
    @Throws(Exception::class)
    override fun apply(it: GPSLocator.GPSLocatorResult): Pair<GPSLocator.GPSLocatorResult,Route> {
        // The cast is unchecked until it runs: a null status or any status other than STARTED
        // throws here, for every result.
        val route = (status as Router.Status.STARTED).route
        return Pair(it, route)
    }

}

package com.soldelio.lib.routing

import com.soldelio.data.routing.Route
import ie.i_2

// Pairs each locator result with the route of a STARTED status.
internal class InitInstructionsStarted(private val status: Router.Status?)
    : i_2<GPSLocator.GPSLocatorResult,Pair<GPSLocator.GPSLocatorResult,Route>> {
    @Throws(Exception::class)
    override fun apply(it: GPSLocator.GPSLocatorResult): Pair<GPSLocator.GPSLocatorResult,Route> {
        // The cast is unchecked until it runs: a null status or any status other than STARTED
        // throws here, for every result.
        val route = (status as Router.Status.STARTED).route
        return Pair(it, route)
    }

}

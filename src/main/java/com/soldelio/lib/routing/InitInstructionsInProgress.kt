package com.soldelio.lib.routing

import com.soldelio.data.routing.Route
import io.reactivex.rxjava3.functions.Function

// Pairs each locator result with the route of an IN_PROGRESS status.
internal class InitInstructionsInProgress(private val status: Router.Status?)
    : Function<GPSLocator.GPSLocatorResult, Pair<GPSLocator.GPSLocatorResult,Route>> {
    @Throws(Exception::class)
    override fun apply(it: GPSLocator.GPSLocatorResult): Pair<GPSLocator.GPSLocatorResult,Route> {
        // A null status or any status other than IN_PROGRESS makes this cast throw on each result
        // passed in.
        val route = (status as Router.Status.IN_PROGRESS).route
        return Pair(it,route)
    }

}

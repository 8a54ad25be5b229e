/*
 * Maps each Location to a pair with the steps of a route held in IN_PROGRESS_UPDATE status.
 */
package com.soldelio.lib.routing

import android.location.Location
import com.soldelio.data.routing.RoutingStep
import io.reactivex.rxjava3.functions.Function

// Pairs each location with the steps of the IN_PROGRESS_UPDATE route.
internal class InitInstructionsLocationInProgressUpdate(private val status: Router.Status?)
    : Function<Location,Pair<Location,List<RoutingStep>?>> {
    @Throws(Exception::class)
    override fun apply(it: Location): Pair<Location,List<RoutingStep>?> {
        // The cast throws if status is null or any other state; null steps pass through.
        val steps = (status as Router.Status.IN_PROGRESS_UPDATE).route.steps
        return Pair(it,steps)
    }

}

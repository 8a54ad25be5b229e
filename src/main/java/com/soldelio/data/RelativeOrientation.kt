/*
 * Describes orientation relative to the user's heading: the text comes from comparing the user's
 * bearing with the place's bearing, and the routing messages use the relative string resources.
 */
package com.soldelio.data

import android.content.Context
import com.soldelio.R
import com.soldelio.lib.NavigationHelper

class RelativeOrientation(context: Context, placeBearing: Double, userBearing: Double) :
    AbstractOrientationPreference(context, placeBearing) {

    val userBearing: Double

    override val orientation: String
        get() {
            // getApproximateBearingString returns a string resource id, which the context resolves
            // again on every read.
            val helper = NavigationHelper()
            val approxDirection: Int = helper.getApproximateBearingString(userBearing, placeBearing)
            return context.getString(approxDirection)
        }

    override fun distanceAndDirection(): Int {
        return R.string.distance_and_unit
    }

    override fun nextCheckpoint(): Int {
        return R.string.relative_next_checkpoint
    }

    override fun routingFinished(): Int {
        return R.string.relative_destination
    }

    init {
        this.userBearing = userBearing
    }
}

/*
 * Orientation preference that names the direction to a place as a compass point. NavigationHelper
 * maps the bearing to a string resource, which is resolved on every read. The three message
 * methods return fixed resources.
 */
package com.soldelio.data

import android.content.Context
import com.soldelio.R
import com.soldelio.lib.NavigationHelper

class CardinalOrientation(context: Context, placeBearing: Double) :
		AbstractOrientationPreference(context, placeBearing) {

	override val orientation: String
		get() = context.getString(NavigationHelper().getCardinalDirection(placeBearing))

	override fun distanceAndDirection(): Int {
		return R.string.distance_and_direction
	}

	override fun nextCheckpoint(): Int {
		return R.string.next_checkpoint
	}

	override fun routingFinished(): Int {
		return R.string.routing_finished_msg
	}
}

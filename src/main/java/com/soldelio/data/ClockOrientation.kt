/*
 * Builds orientation text as a clock position: the orientation getter asks a NavigationHelper for
 * the clock bearing from the user's bearing to the place's, parses it with toInt (a non-numeric
 * result throws) and formats it into a resource string, while the other overrides return fixed
 * resource ids.
 */
package com.soldelio.data

import android.content.Context
import com.soldelio.R
import com.soldelio.lib.NavigationHelper

class ClockOrientation(context: Context, placeBearing: Double, val userBearing: Double) : AbstractOrientationPreference(context,placeBearing)
{
	override val orientation: String
		get() {
			val  helper = NavigationHelper()
			return String.format(context.getString(R.string.clock_positions),   helper.getClockBearingString(userBearing,placeBearing).toInt())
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
}

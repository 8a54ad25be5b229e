package com.soldelio.data

import android.content.Context
import com.soldelio.R
import com.soldelio.lib.NavigationHelper

/**
 * Provide messages to say when the user is moving on (no intersection) and a street to indicate the cardinal
 * direction derived from the place bearing
 *
 * @param context Android context
 * @param placeBearing Orientation of the place, preference orientations will be relative to the place
 */
abstract class AbstractOrientationPreference(val context: Context, val placeBearing: Double) : OrientationPreference
{
    // The cardinal direction always comes from placeBearing, not from the user's current heading.
    override fun movingOn(): String
    {
        // Fills the resource's format placeholder with the localized cardinal direction derived
        // from placeBearing.
        return String.format(context.getString(R.string.you_are_moving_on_no_street),
                context.getString(NavigationHelper().getCardinalDirection(placeBearing)))
    }

    override fun movingOnStreet(street: String): String
    {
        // The format string takes the street first, then the cardinal direction string.
        return String.format(context.getString(R.string.you_are_moving_on),
                street,
                context.getString(NavigationHelper().getCardinalDirection(placeBearing)))
    }
}

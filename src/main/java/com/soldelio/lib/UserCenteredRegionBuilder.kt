/*
 * Base for builders whose region is centered on userLocation.
 */
package com.soldelio.lib

import android.location.Location

abstract class UserCenteredRegionBuilder {
    var userLocation: Location? = null

    abstract fun build(): Region

}

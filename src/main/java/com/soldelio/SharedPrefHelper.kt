/*
 * Process-wide holder for the app's preferences file name, two key prefixes and the
 * SharedPreferences handle.
 */
package com.soldelio

import android.content.SharedPreferences

object SharedPrefHelper
{
    // Must be assigned before first read, otherwise Kotlin throws
    // UninitializedPropertyAccessException.
    lateinit var sharedPref: SharedPreferences

    const val SHARED_PREF_FILE_NAME = "soldelio_app_preferences"

    const val SHARED_PREF_BEACONS_FROM_PLACE = "beacons_from_"

    const val SHARED_PREF_MESSAGE_POINTS_DISTANCES = "mp_distances_from_"

}

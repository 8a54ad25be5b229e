/*
 * Location permission states, with a helper that reads the current state from the system.
 */
package com.soldelio.lib

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

sealed class AndroidLocationPermissionStatus {
    object Granted: AndroidLocationPermissionStatus()
    object NotGranted: AndroidLocationPermissionStatus()

    companion object {
        fun currentPermissionStatus(context: Context): AndroidLocationPermissionStatus {

            // Both checks must pass. For example, holding coarse location without fine location
            // yields NotGranted, so callers that only need coarse still see NotGranted.
            return if ((ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) Granted else NotGranted
        }
    }

}

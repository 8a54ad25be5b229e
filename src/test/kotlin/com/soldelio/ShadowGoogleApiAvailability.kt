/*
 * Answers GoogleApiAvailability checks under Robolectric. The answer depends only on whether a
 * com.google.android.gms package is installed and enabled on the device. Installed and enabled
 * gives SUCCESS, installed but disabled gives SERVICE_DISABLED, and not installed gives
 * SERVICE_MISSING.
 */
package com.soldelio

import android.content.Context
import android.content.pm.PackageManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The device's Google Play services, which Robolectric's device lacks: available when the
 * com.google.android.gms package is installed and enabled on the device (a run or test installs it),
 * as the real check finds it on a phone, without the phone's signature check.
 */
@Implements(GoogleApiAvailability::class)
class ShadowGoogleApiAvailability {
    /**
     * The one-argument check delegates with a minimum version of 0, so both variants give the same
     * answer.
     */
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = isGooglePlayServicesAvailable(context, 0)

    @Implementation
    fun isGooglePlayServicesAvailable(context: Context, minApkVersion: Int): Int = try {
        // minApkVersion is not compared, so any installed version passes. For example, the package
        // installed by prepareDevice is enabled and yields SUCCESS.
        val info = context.packageManager.getApplicationInfo("com.google.android.gms", 0)
        if (info.enabled) ConnectionResult.SUCCESS else ConnectionResult.SERVICE_DISABLED
    } catch (e: PackageManager.NameNotFoundException) {
        ConnectionResult.SERVICE_MISSING
    }
}

/*
 * Starts the system screen showing this app's details.
 */
package com.soldelio.lib

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * Opens the system settings page of this app, where the user can grant permissions.
 */
class AndroidAppSettings {
    fun open(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package URI carries this app's name, which tells the settings action which app to
        // show.
        intent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivity(intent)
    }
}

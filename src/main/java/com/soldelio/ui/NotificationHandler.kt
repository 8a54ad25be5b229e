/*
 * Builds a Notification from the arguments plus property id, image and url from the bundle, then
 * shows its dialog on the UI thread.
 */
package com.soldelio.ui

import android.os.Bundle
import com.soldelio.data.Notification

private class NotificationHandler(private val bundle: Bundle, private val activity: MainActivity) :
        (String, String, String, Long) -> Unit {

    override fun invoke(id: String, titleNotif: String, bodyNotif: String, timestamp: Long) {
        val notification = Notification(id, titleNotif, bodyNotif, bundle.getString("property_id"),
                timestamp, bundle.getString("image"), bundle.getString("url"))

        // Only the exact string "1" under "save" counts as saved.
        val saved = "1" == bundle.getString("save")

        activity.runOnUiThread { activity.createDialogForNotification(notification, saved) }
    }
}

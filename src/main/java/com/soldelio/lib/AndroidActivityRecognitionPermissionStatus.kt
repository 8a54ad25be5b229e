/*
 * Activity-recognition permission states, with a helper that reads the current state from the
 * system.
 */
package com.soldelio.lib

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

sealed class AndroidActivityRecognitionPermissionStatus {
    object Granted: AndroidActivityRecognitionPermissionStatus()
    object NotGranted: AndroidActivityRecognitionPermissionStatus()
    object RejectedByUser: AndroidActivityRecognitionPermissionStatus()

    companion object {
        /**
         * Returns only Granted or NotGranted, based on ACTIVITY_RECOGNITION alone; RejectedByUser
         * never comes from this check.
         */
        fun currentPermissionStatus(context: Context): AndroidActivityRecognitionPermissionStatus {

            return if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACTIVITY_RECOGNITION
                ) == PackageManager.PERMISSION_GRANTED
            ) Granted else NotGranted
        }
    }

}

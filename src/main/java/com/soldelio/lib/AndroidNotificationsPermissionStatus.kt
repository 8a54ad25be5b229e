/*
 * Closed set of notification permission states: granted, not granted, or rejected by the user.
 */
package com.soldelio.lib

sealed class AndroidNotificationsPermissionStatus {
    object Granted: AndroidNotificationsPermissionStatus()
    object NotGranted: AndroidNotificationsPermissionStatus()
    object RejectedByUser: AndroidNotificationsPermissionStatus()

}

/*
 * Closed set of Bluetooth permission states: granted, not granted, or rejected by the user.
 */
package com.soldelio.lib

sealed class AndroidBluetoothPermissionStatus {
    object Granted: AndroidBluetoothPermissionStatus()
    object NotGranted: AndroidBluetoothPermissionStatus()
    object RejectedByUser: AndroidBluetoothPermissionStatus()

}

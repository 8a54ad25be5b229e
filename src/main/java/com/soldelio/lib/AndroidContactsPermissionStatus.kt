/*
 * Closed set of two contacts permission states: granted or not granted.
 */
package com.soldelio.lib

sealed class AndroidContactsPermissionStatus {
    object Granted: AndroidContactsPermissionStatus()
    object NotGranted: AndroidContactsPermissionStatus()

}

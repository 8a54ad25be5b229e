/*
 * Read-only fix built by EddystoneManager; its distance orders the published lists and its
 * timestamp decides when the beacon is dropped.
 */
package com.soldelio.lib.beacons

/**
 * One Eddystone-UID beacon as last heard: its namespace and instance ids, signal strength (dBm),
 * calibrated transmit power at 0 m (dBm), estimated distance (m) and when it was heard (ms).
 */
interface IEddystoneDevice {
    val namespace: String?
    val instanceId: String
    val rssi: Int
    val txPower: Int
    val distance: Double
    val timestamp: Long
}

/*
 * Estimates beacon distance from transmit power and RSSI for a given profile, throwing when the
 * profile is null and returning -1.0 when rssi is 0.0.
 */
package com.soldelio.lib.beacons

class DiscoveryUtils {

    companion object {
        fun calculateDistance(txPower: Int, rssi: Double, profile: DeviceProfile?): Double {
            if (profile == null) {
                throw NullPointerException("Profile can't be null")
            }
            if (rssi == 0.0) {
                return -1.0 //unknownDistance
            }

            // Eddystone power is lowered by 41 first, so txPower -18 becomes -59. An rssi of -59
            // then gives ratio 1.0, which takes the second branch: 0.89976 + 0.111 = 1.01076.
            val modifiedTXPower = when (profile) {
                DeviceProfile.EDDYSTONE -> txPower - 41
                else -> txPower
            }

            val ratio = rssi * 1.0 / modifiedTXPower

            if (ratio < 1.0) {
                return Math.pow(ratio, 10.0)
            } else {
                return 0.89976 * Math.pow(ratio, 7.7095) + 0.111
            }
        }
    }
}

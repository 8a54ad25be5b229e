/*
 * Maps beacon profiles to integer codes; getActiveProfile returns the profile whose code equals
 * the argument, for example 2 gives EDDYSTONE, or null when none matches.
 */
package com.soldelio.lib.beacons

enum class DeviceProfile(val activeProfileValue: Int) {
    IBEACON(1),
    EDDYSTONE(2),
    KONTAKT_SECURE(-1);

    companion object {
        fun getActiveProfile(activeProfile: Int): DeviceProfile? {
            for(profile in values()) {
                if(profile.activeProfileValue == activeProfile) {
                    return profile
                }
            }
            return null
        }
    }
}

package com.soldelio.lib.exploration.announce

import android.location.Location
import com.soldelio.data.transport.TransportVehicle
import com.soldelio.lib.Region

class VehicleTrackingVoiceAnnouncement(val distance: Double, val vehicle: TransportVehicle) : VoiceAnnouncement() {

    /**
     * Once markAsNotified has run this stays false, so the vehicle is announced at most once.
     */
    override fun isValid(): Boolean {
        // only valid once because it is linked to a specific vehicle
        return lastTimeNotified == null
    }

    /**
     * Ignores region and cooldown: region may be null and it is still announceable.
     */
    override fun isAnnounceableNow(userLocation: Location, region: Region?): Boolean {
        return true
    }
}

/*
 * Announcement for a place that doubles as a GeoPoint, forwarding most geometry queries to the
 * place. Validity comes from the geofence when one is set, otherwise from favouriteHint, and
 * setValid(false) overrides both. Announceability uses the base rule with a three-minute cooldown,
 * plus a floor check for one place source.
 */
package com.soldelio.lib.exploration.announce

import android.location.Location

import com.soldelio.data.GeoPoint
import com.soldelio.data.place.Place
import com.soldelio.data.routing.LzLocation
import com.soldelio.lib.IGeoFence
import com.soldelio.lib.Region

import java.util.concurrent.TimeUnit

class PlaceVoiceAnnouncement(
    var geoFence: IGeoFence?, override var place: Place, val parentPlace: Place? = null
) : VoiceAnnouncement(), GeoPoint, PlaceContainer {

    init {
        setCooldown(3, TimeUnit.MINUTES)
    }

    override val location: Location
        get() = place.location

    override val latitude: Double
        get() = place.latitude

    override val longitude: Double
        get() = place.longitude

    override val radius: Double
        get() = place.radius

    var mForcedInvalid = false
        private set

    /**
     * The place and the forced-invalid flag are taken only from another PlaceVoiceAnnouncement;
     * other types copy just the base status. The geofence and parent place are always kept.
     */
    override fun copyStatusFrom(voiceAnnouncement: VoiceAnnouncement) {
        super.copyStatusFrom(voiceAnnouncement)
        if (voiceAnnouncement is PlaceVoiceAnnouncement) {
            place = voiceAnnouncement.place
            mForcedInvalid = voiceAnnouncement.mForcedInvalid
        }
    }

    /**
     * Unlike the distance methods, hasLocation and reachableFrom use GeoPoint's own
     * implementation, not the place's.
     */
    override fun hasLocation(): Boolean {
        return super.hasLocation()
    }

    override fun intersectsRegion(region: Region): Boolean {
        return place.intersectsRegion(region)
    }

    override fun reachableFrom(location: Location): Boolean {
        return super.reachableFrom(location)
    }

    override fun getDistance(location: Location): Double {
        return place.getDistance(location)
    }

    override fun getDistanceToCenter(location: Location): Double {
        return place.getDistanceToCenter(location)
    }

    override fun isValid(): Boolean {
        // With no geofence, only favourite-hinted places are valid; for example, a null geofence
        // with favouriteHint false gives false whatever setValid did.
        var validFence = place.favouriteHint
        if (this.geoFence != null) {
            validFence = this.geoFence!!.isActive
        }
        return validFence && !mForcedInvalid
    }

    fun setValid(valid: Boolean) {
        mForcedInvalid = !valid
    }

    /**
     * For places from the "Soldelio" source, also requires the place to be on one of the
     * floors known for the user: the user's current floor or the parent place's floors
     * reachable from GPS.
     */
    override fun isAnnounceableNow(userLocation: Location, region: Region?): Boolean {
        if (place.source != "Soldelio") {
            return super.isAnnounceableNow(userLocation, region)
        }

        val parentPlace: Place? = parentPlace
        val currentFloor = mutableListOf<String?>()
        // Only an LzLocation carries a floor; a plain Location leaves the current-floor list
        // empty.
        val userFloor = if (userLocation is LzLocation) {
            userLocation.floor
        } else {
            null
        }
        if (userFloor != null) {
            currentFloor.add(userFloor)
        }

        var availableFloors: Collection<String?> = mutableListOf<String?>()

        // Only the parent's inner floors flagged reachableFromGPS are added.
        parentPlace?.innerFloors?.let { innerFloors ->
            availableFloors = innerFloors.entries.filter { entry ->
                entry.value.reachableFromGPS
            }.map { entry -> entry.key }
        }

        var reachableFloors = currentFloor + availableFloors
        val inFloor = place.inFloor

        // The floor test passes when no floors are known on either side, or when any of the
        // place's floors is reachable. For example, user floor 2 with inFloor [1, 2] passes, while
        // inFloor [1] with no known floors fails.
        return super.isAnnounceableNow(userLocation, region) && (reachableFloors.isEmpty() && inFloor.isEmpty() || inFloor.any { cf ->
            reachableFloors.contains(
                cf
            )
        })
    }

}

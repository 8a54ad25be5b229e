/*
 * Hands out voice announcements and caches place and intersection announcements, so the same
 * object and its state come back for a repeated key. A Handler reschedules a cleanup every
 * 2*60*1000 = 120000 ms, which drops cached entries whose isValid is false. Place lookups refresh
 * the geofence and mark the announcement valid. Intersection lookups return the cached object
 * untouched. Acquired-location announcements are never cached.
 */
package com.soldelio.lib.exploration.announce

import android.os.Handler
import com.soldelio.data.Intersection
import com.soldelio.data.LocationAcquisitionEntry
import com.soldelio.data.place.Place
import com.soldelio.lib.IGeoFence

class VoiceAnnouncementsFactory {

    lateinit var mHandler: Handler
    private val cleanRunnable: Runnable by lazy {
        object : Runnable {
            override fun run() {
                cleanVoiceAnnouncements()
                // Reposting itself keeps the cleanup repeating for as long as the handler's looper
                // runs.
                mHandler.postDelayed(this, 2 * 60 * 1000)
            }
        }
    }

    init {
        // The no-argument Handler binds to the calling thread's Looper, so the factory must be
        // built on a thread that has one, and cleanup runs on that thread.
        mHandler = Handler()
        // This only schedules the cleanup. The maps declared below are initialized before the
        // delayed first run.
        mHandler.postDelayed(cleanRunnable, 2 * 60 * 1000)
    }

    private val placeCache: MutableMap<Place, PlaceVoiceAnnouncement> = HashMap()
    private val intersectionCache: MutableMap<Intersection, IntersectionVoiceAnnouncement> =
        HashMap()

    internal fun cleanVoiceAnnouncements() {
        // Removing through the entries view deletes the entries from the map itself.
        intersectionCache.entries.removeIf { (_, value) -> !value.isValid() }
        placeCache.entries.removeIf { (_, value) -> !value.isValid() }
    }

    fun get(place: Place, geoFence: IGeoFence?, parentsMap: Map<String, Place>): PlaceVoiceAnnouncement {

        val oldValue = placeCache.get(place)

        // A hit is revived with setValid(true) even if it had gone invalid but was not yet
        // cleaned. The parent is fixed when the announcement is created, so parentsMap is ignored
        // on a hit.
        if (oldValue != null) {
            oldValue.geoFence = geoFence
            oldValue.setValid(true)
            return oldValue
        } else {
            val newValue = PlaceVoiceAnnouncement(geoFence, place, parentsMap.get(place.parentId))
            placeCache.put(place, newValue)
            return newValue
        }
    }

    fun getIntersectionAnnouncementsList(
        intersections: Collection<Intersection>,
        simpleGeoFence: IGeoFence
    ): List<IntersectionVoiceAnnouncement> {
        val vAns = ArrayList<IntersectionVoiceAnnouncement>(intersections.size)

        for (i: Intersection in intersections) {
            vAns.add(get(i, simpleGeoFence))
        }

        return vAns
    }

    fun getPlaceAnnouncementsList(
        places: Collection<Place>,
        geoFence: IGeoFence?,
        map: Map<String, Place>
    ): List<PlaceVoiceAnnouncement> {
        val vAns = ArrayList<PlaceVoiceAnnouncement>()
        for (place in places) {
            vAns.add(get(place, geoFence, map))
        }

        return vAns
    }

    fun get(intersection: Intersection, simpleGeoFence: IGeoFence): IntersectionVoiceAnnouncement {
        val value = intersectionCache.get(intersection)

        // On a hit, simpleGeoFence is ignored and the announcement keeps the geofence it was
        // created with.
        return if (value != null) {
            value
        } else {
            val newValue = IntersectionVoiceAnnouncement(simpleGeoFence, intersection)
            intersectionCache.put(intersection, newValue)
            newValue
        }
    }

    fun get(laEntry: LocationAcquisitionEntry): AcquiredLocationVoiceAnnouncement {
        return AcquiredLocationVoiceAnnouncement(laEntry)
    }
}

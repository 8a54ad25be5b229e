/*
 * Loads intersections around the user by tile and turns them into voice announcements. The first
 * location update creates an inner IntersectionTileLoader, and later updates are forwarded to it.
 * When the loader reports elements, registered listeners are told first. Announcements built by
 * the factory from the elements and their geofence are then queued on the linked announcer. The
 * trigger radius proportion is read from remote config once, when the plugin is constructed.
 */
package com.soldelio.lib.exploration.announce.plugin

import android.location.Location
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.soldelio.data.GeoQueryResult
import com.soldelio.data.Intersection
import com.soldelio.lib.IGeoFence
import com.soldelio.lib.exploration.PositionedTileElementsLoader
import com.soldelio.lib.exploration.announce.VoiceAnnouncementsFactory
import com.soldelio.network.ConnectionsManager
import com.soldelio.network.LzFirebaseApi
import retrofit2.Call

class IntersectionLoaderPlugin(
        private val connectionsManager: ConnectionsManager,
        private val lzApi: LzFirebaseApi,
        private val voiceAnnouncementsFactory: VoiceAnnouncementsFactory
) : AnnouncerPlugin() {

    /**
     * Listeners are notified in registration order; adding one twice makes it called twice, and
     * remove takes out one entry.
     */
    private val mIntersectionLoadedListeners = ArrayList<OnIntersectionsLoadedListener>()
    private val intersectionTriggerRadiusProportion = FirebaseRemoteConfig.getInstance().getDouble("intersections_load_trigger_radius_proportion")

    private var elementsForTileLoader: PositionedTileElementsLoader<Intersection.List>? = null

    interface OnIntersectionsLoadedListener {
        fun onIntersectionsLoaded(intersections: List<Intersection>)
    }

    private fun notifyListeners(loadedIntersections: List<Intersection>) {
        for (listener in mIntersectionLoadedListeners) {
            listener.onIntersectionsLoaded(loadedIntersections)
        }
    }

    fun addIntersectionLoadedListener(listener: OnIntersectionsLoadedListener) {
        mIntersectionLoadedListeners.add(listener)
    }

    override fun onLocationUpdated(location: Location) {
        super.onLocationUpdated(location)
        val loader = elementsForTileLoader
        if (loader == null) {
            // The first location goes to the constructor, not to updateLocation.
            elementsForTileLoader = IntersectionTileLoader(location, intersectionTriggerRadiusProportion, lzApi, connectionsManager)
        } else {
            loader.updateLocation(location)
        }
    }


    fun removeIntersectionsLoadedListener(listener: OnIntersectionsLoadedListener) {
        mIntersectionLoadedListeners.remove(listener)
    }

    override fun turnOff() {
        super.turnOff()
        // Stops the loader but keeps the reference, so updates after turning back on reach the
        // same instance.
        elementsForTileLoader?.stop()
    }

    /**
     * Inner class so onLoadedElements can reach the plugin's listeners, factory and announcer.
     */
    inner class IntersectionTileLoader(
            var location: Location,
            placesTriggerRadiusProportion: Double,
            var lzApi: LzFirebaseApi,
            connectionsManager: ConnectionsManager) :
            PositionedTileElementsLoader<Intersection.List>(placesTriggerRadiusProportion, connectionsManager) {

        override fun getCall(): Call<GeoQueryResult<Intersection.List>> {
            // Queries around the location field, which updateLocation keeps current.
            return lzApi.intersections(location.latitude, location.longitude)
        }

        override fun updateLocation(location: Location) {
            super.updateLocation(location)
            this.location = location
        }

        override fun onLoadedElements(elements: Intersection.List, geoFence: IGeoFence) {
            notifyListeners(elements)

            // Announcements are built from the same elements the listeners just received.
            val intersectionsAnnouncements = voiceAnnouncementsFactory.getIntersectionAnnouncementsList(elements, geoFence)

            val announcer = getAnnouncer()
            announcer?.addAnnouncements(intersectionsAnnouncements)
        }
    }


}

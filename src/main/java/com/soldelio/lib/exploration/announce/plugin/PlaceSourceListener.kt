/*
 * Merges the place collections delivered by PlaceLoaderPlugin's sources and turns them into voice
 * announcements. Each onSourceLoaded call replaces the stored collection for its source and
 * rebuilds everything through updatePlaces. updatePlaces drops tile places that duplicate event,
 * favourite or indoor places, resolves parent places from the cache, and hands the list to the
 * service and the factory. Announcement status is carried over from the previous set by place id.
 * Announcements that are no longer present are invalidated before the new set goes to the
 * announcer.
 */
package com.soldelio.lib.exploration.announce.plugin

import com.google.common.base.Optional
import com.soldelio.data.place.Place
import com.soldelio.data.place.PlaceItem
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.cache.LzCache
import com.soldelio.lib.exploration.OnSourceLoadedListener
import com.soldelio.lib.exploration.announce.PlaceVoiceAnnouncement
import com.soldelio.lib.safeLet
import io.reactivex.rxjava3.core.Observable

class PlaceSourceListener(private val plugin: PlaceLoaderPlugin): OnSourceLoadedListener {

    private var currentParentPlace : Place? = null
    /**
     * Starts as an empty list rather than null, so the first rebuild still goes through the
     * status-copy step.
     */
    var announcements: List<PlaceVoiceAnnouncement>? = listOf()
    var indoorPlaces: Collection<Place> = listOf()
    var favouritePlaces: Collection<Place> = listOf()
    var osmPlaces: Collection<Place> = listOf()
    /**
     * Keyed by place id. Entries are written and pruned by PlaceLoaderPlugin.onLocationAndEvents.
     */
    var eventPlaces: MutableMap<String, Place> = HashMap()

    override fun onSourceFailed(source: OnSourceLoadedListener.Companion.Source) {

    }

    /**
     * Favourite places are flagged with favouriteHint before they are stored. Other source types
     * store nothing but still trigger a rebuild.
     */
    override fun onSourceLoaded(source: OnSourceLoadedListener.Companion.Source, places: Collection<Place>) {
        if (source is OnSourceLoadedListener.Companion.Source.Favourites) {
            places.forEach {
                it.favouriteHint = true
            }
            favouritePlaces = places
        } else if (source is OnSourceLoadedListener.Companion.Source.OSM) {
            osmPlaces = places
        } else if (source is OnSourceLoadedListener.Companion.Source.IndoorExploration) {
            currentParentPlace = source.parentPlace
            indoorPlaces = places
        }
        updatePlaces()
    }

    fun updatePlaces() {
        // Copied so removePlaces does not change the stored osmPlaces.
        val osmPlaces = this.osmPlaces.toMutableList()
        val eventPlacesList = eventPlaces.values
        plugin.removePlaces(osmPlaces, eventPlacesList)
        plugin.removePlaces(osmPlaces, favouritePlaces)
        plugin.removePlaces(osmPlaces, indoorPlaces)
        // The merged list runs events, favourites, indoor, then the remaining tile places.
        // Duplicates among the first three are not removed.
        val list = (eventPlacesList + favouritePlaces + indoorPlaces + osmPlaces).toList()

        // Only places with a parentId and a parentType of "Place" need a parent lookup. When there
        // are none, an empty list is emitted at once so the rebuild is not stalled.
        val parentIdLoadedStream: Observable<List<Optional<PlaceItem>>> =
        if (list.filter { it.parentId != null && it.parentType == "Place" }.isEmpty()) {
            Observable.just(listOf<Optional<PlaceItem>>())
        } else {
            val parentStreams = list.filter { it.parentId != null && it.parentType == "Place" }.map { place ->
                LzCache.placeCache.get(place.parentId!!)
            }
            Observable.combineLatest(parentStreams) { args -> args.toList() } as Observable<List<Optional<PlaceItem>>>
        }

        plugin.disposables.add(parentIdLoadedStream
                .take(1)
                .map { it.filter { opt -> opt.isPresent && (opt.get() as PlaceItem).id != null }.associate { opt -> (opt.get() as PlaceItem).id!!  to opt.get() as PlaceItem } }
                .subscribe({ parentMap ->
                    plugin.service.onNearbyPlaces(list)
                    val newAnnouncements = plugin.voiceAnnouncementsFactory.getPlaceAnnouncementsList(list, plugin.placesBounds, parentMap).toMutableList()
                    safeLet(this.announcements, newAnnouncements) { oldAnnouncements, newAnnouncementsList ->
                        newAnnouncementsList.forEach { newAnnouncement ->
                            val newPlaceId = newAnnouncement.place.externalId?: (newAnnouncement.place.id?: return@forEach)
                            val oldAnnouncement = oldAnnouncements.firstOrNull { oldAnnouncement ->
                                (oldAnnouncement.place.externalId ?: oldAnnouncement.place.id) == newPlaceId
                            }
                            oldAnnouncement?.let { newAnnouncement.copyStatusFrom(it) }
                        }
                    }
                    // Old announcements that equal none of the new ones are marked invalid, using
                    // PlaceVoiceAnnouncement's equality.
                    announcements?.filter { old ->
                        newAnnouncements.none { ann -> ann == old }
                    }?.forEach { outdatedAnn ->
                        outdatedAnn.setValid(false)
                    }
                    this.announcements = newAnnouncements
                    plugin.announcer?.addAnnouncements(newAnnouncements)
                }, { err ->
                    LzCountlyAnalytics.instance.recordThrowable(err)
                })
        )
    }
}

/*
 * Feeds nearby places into the announcer from four sources: a tile loader driven by location
 * updates, a favourites stream, an indoor-places stream and a database listener for published
 * events that are happening now. turnOn subscribes to the two streams and registers the events
 * listener, and turnOff clears the shared CompositeDisposable and stops the tile loader. Every
 * source ends in PlaceSourceListener, which merges the collections and calls back into
 * removePlaces and the service. Events are matched against the latest location in
 * onLocationAndEvents, so they only take effect once a location has arrived. The tile loader is
 * created on the first location.
 */
package com.soldelio.lib.exploration.announce.plugin

import android.location.Location
import durdinapps.rxfirebase2.RxFirebaseDatabase
import com.fasterxml.jackson.module.kotlin.convertValue
import com.google.common.base.Optional
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.soldelio.data.GeoQueryResult
import com.soldelio.data.Multilanguage
import com.soldelio.data.place.Place
import com.soldelio.data.place.PlaceItem
import com.soldelio.data.web.Event
import com.soldelio.lib.IGeoFence
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.cache.LzCache
import com.soldelio.lib.databasehelper.EventsHelper
import com.soldelio.lib.databasehelper.FirebaseDatabaseHelper
import com.soldelio.lib.databasehelper.ObjectListListener
import com.soldelio.lib.exploration.ExplorationService
import com.soldelio.lib.exploration.OnSourceLoadedListener
import com.soldelio.lib.exploration.PositionedTileElementsLoader
import com.soldelio.lib.exploration.announce.VoiceAnnouncementsFactory
import com.soldelio.lib.parsing.LzObjectMapper
import com.soldelio.network.ConnectionsManager
import com.soldelio.network.LzFirebaseApi
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.ReplaySubject
import kotlin.Pair
import retrofit2.Call
import timber.log.Timber

class PlaceLoaderPlugin(
        val service: ExplorationService,
        private val connectionsManager: ConnectionsManager,
        private val lzFirebaseApi: LzFirebaseApi,
        val voiceAnnouncementsFactory: VoiceAnnouncementsFactory,
        private val indoorPlacesStream: Observable<Pair<Place, List<Place>>>,
        private val favouritesStream: Observable<List<PlaceItem>>
) : AnnouncerPlugin() {

    /**
     * Geofence of the most recent tile load. It is set only after that load's category lookups
     * finish, and it is passed to the announcement factory when announcements are rebuilt.
     */
    var placesBounds: IGeoFence? = null
    /**
     * Holds only the latest place list, so a late subscriber to placesStream gets the last loaded
     * tile straight away.
     */
    var placesSubject: ReplaySubject<List<Place>> = ReplaySubject.createWithSize(1)
    var placesStream: Observable<List<Place>> = placesSubject
    val disposables = CompositeDisposable()
    /**
     * Read once at construction from remote config and passed unchanged to the PlaceTileLoader
     * superclass.
     */
    private val placesTriggerRadiusProportion = FirebaseRemoteConfig.getInstance().getDouble("places_load_trigger_radius_proportion")
    /**
     * Null until the first location. Its null-ness decides whether events can be applied yet.
     */
    private var lastLocation: Location? = null
    val onSourceLoadedListener = PlaceSourceListener(this)

    /**
     * Created on the first location update and kept across turnOff and turnOn; turnOff only stops
     * it.
     */
    private var elementsForTileLoader: PositionedTileElementsLoader<PlaceItem.PlaceList>? = null

    /**
     * Removes from places, in place, every entry that has a match in others with the same source
     * and the same id. Entries with equal ids but different sources are kept. Example: places
     * [A(osm,1), B(osm,2)] and others [X(osm,1)] leave [B]. The cost is places × others
     * comparisons.
     */
    fun removePlaces(places: MutableCollection<Place>, others: Collection<Place>) {
        val iterator = places.iterator()
        while (iterator.hasNext()) {
            val place = iterator.next()
            var remove = false
            for (indoorPlace in others) {
                if (indoorPlace.source == place.source
                        && indoorPlace.id == place.id) {
                    remove = true
                    break
                }
            }
            if (remove) {
                iterator.remove()
            }
        }
    }

    override fun onLocationUpdated(location: Location) {
        super.onLocationUpdated(location)
        // Computed before lastLocation is overwritten, so only the first location triggers event
        // matching here. Later event changes are handled by the events listener.
        val hadLocation = lastLocation != null
        lastLocation = location
        if (!hadLocation) onLocationAndEvents(location, events)
        if (elementsForTileLoader == null) {
            // The loader is built with the first location. Every location, this first one
            // included, is then fed through updateLocation below.
            elementsForTileLoader = PlaceTileLoader(location, placesTriggerRadiusProportion, connectionsManager)
        }
        elementsForTileLoader?.updateLocation(location)
    }

    override fun turnOff() {
        super.turnOff()
        // clear() keeps the container usable, so a later turnOn on this same instance subscribes
        // again.
        disposables.clear()
        elementsForTileLoader?.stop()
    }

    override fun turnOn() {
        super.turnOn()
        // Favourite places go to the listener unchanged. An error is only recorded, and it ends
        // that subscription.
        disposables.add(favouritesStream.subscribe({ list ->
            onSourceLoadedListener.onSourceLoaded(OnSourceLoadedListener.Companion.Source.Favourites, list)
        }, { err ->
            LzCountlyAnalytics.instance.recordThrowable(err)
        }))
        // Indoor places are forwarded only when the parent place (pair.first) has exploration.
        // Otherwise the listener keeps its previous indoor list.
        disposables.add(indoorPlacesStream.subscribe({ pair ->
            if (pair.first.hasExploration) {
                onSourceLoadedListener.onSourceLoaded(OnSourceLoadedListener.Companion.Source.IndoorExploration(pair.first), pair.second)
            }
        }, { err ->
            LzCountlyAnalytics.instance.recordThrowable(err)
        }))
        // A new events loader is created on each turnOn and stored in eventsLoader.
        val loader = FirebaseDatabaseHelper().eventsHelper.loader()
        this.eventsLoader = loader
        val eventsListener = object : ObjectListListener<Event> {
            override fun onObjectLoaded(loadedObject: List<Event>?) {
                // Keeps only published events that are happening. A null result is treated as an
                // empty list.
                val list = loadedObject.orEmpty().filter { it.published && it.isHappening() }

                // Comparing id sets ignores order and duplicates. It also ignores changes to an
                // event's other fields while its id stays the same.
                val oldEvents = events.map { it.id }.toSet()
                val newEvents = list.map { it.id }.toSet()
                if (oldEvents == newEvents) {
                    // Ignore updates that contain the same events, even if in a different order.
                    return
                }
                events = list
                // Before the first location arrives the events are only stored; they are applied
                // when the first location arrives.
                lastLocation?.let { onLocationAndEvents(it, events) }
            }
        }
        loader.registerListener(eventsListener)
    }

    private var eventsLoader: EventsHelper.EventsLoader? = null
    private var events: List<Event> = listOf()

    private fun onLocationAndEvents(location: Location, events: List<Event>) {
        // Keeps events closer than 10,000,000 metres to the location; distanceTo returns metres.
        val nearbyEvents = events.filter { location.distanceTo(it.location) < 10_000_000 }
        // Collects each nearby event's placeId plus every place id of its service places. The same
        // id may appear more than once.
        val eventPlaces = mutableListOf<String>()
        nearbyEvents.forEach { event ->
            eventPlaces.addAll(listOf(event.placeId) + (event.servicePlaces?.mapNotNull { it.places }?.flatten() ?: listOf()))
        }
        // Event places whose id no longer belongs to a nearby event are collected first and
        // removed afterwards, because removing from the map while iterating over it would fail.
        val eventsToRemove = mutableMapOf<String, Place>()
        onSourceLoadedListener.eventPlaces.forEach { (key, value) ->
            if (!eventPlaces.contains(key)) {
                eventsToRemove[key] = value
            }
        }
        eventsToRemove.forEach { onSourceLoadedListener.eventPlaces.remove(it.key) }
        val placeCache = LzCache.placeCache
        // One cache lookup stream per id, in the same order as eventPlaces.
        val opts = eventPlaces.map { placeId ->
            placeCache.get(placeId)
        }
        // combineLatest waits for every cache stream to emit once; take(1) then uses the first
        // complete snapshot. An empty id list makes combineLatest complete without emitting, so
        // an empty snapshot is used instead and updatePlaces is still called.
        val ev = Observable.combineLatest(opts) { args -> args.toList().filterIsInstance<Optional<*>>() }
        disposables.add(ev
                .take(1)
                .defaultIfEmpty(listOf())
                .subscribe({ optPlacesList ->
                    val list = optPlacesList.filter { opt ->
                        opt.isPresent && opt.get() is PlaceItem && (opt.get() as PlaceItem).id != null
                    }.map { it.get() as PlaceItem }
                    for (place in list) {
                        onSourceLoadedListener.eventPlaces[place.id!!] = place
                    }
                    // Called once for each snapshot, even when there are no event places, so the
                    // removals above reach the announcer.
                    onSourceLoadedListener.updatePlaces()
                }, { err ->
                    LzCountlyAnalytics.instance.recordThrowable(err)
                })
        )
    }

    /**
     * An inner class, so getCall and onLoadedElements can use the plugin's API client, disposables
     * and subject.
     */
    private inner class PlaceTileLoader(
            var location: Location,
            placesTriggerRadiusProportion: Double, connectionsManager: ConnectionsManager)
        : PositionedTileElementsLoader<PlaceItem.PlaceList>(placesTriggerRadiusProportion, connectionsManager) {

        /**
         * Queries places around the location last passed to updateLocation.
         */
        override fun getCall(): Call<GeoQueryResult<PlaceItem.PlaceList>> {
            Timber.d("Loading $location")
            return lzFirebaseApi.places(location.latitude, location.longitude)
        }

        override fun updateLocation(location: Location) {
            super.updateLocation(location)
            // Keeps the location that getCall uses for the next request.
            this.location = location
        }

        override fun onLoadedElements(elements: PlaceItem.PlaceList, geoFence: IGeoFence) {
            val list = arrayListOf<Observable<PlaceItem>>()
            for (element in elements) {
                // Only elements with a non-empty category and an empty localizedCategory need a
                // lookup. The rest pass through as ready values.
                if (element.category != "" && element.localizedCategory == "") {
                    val category = FirebaseDatabase.getInstance().getReference("context/specific_category/${element.category}")
                    // Emits the same element with localizedCategory set from the node's name. If
                    // the node does not exist, the element is emitted unchanged.
                    list += RxFirebaseDatabase.observeValueEvent(category).map {
                        if (it.exists()) {
                            // Falls back to a default Multilanguage built from an empty string
                            // when the node has no name.
                            var name = Multilanguage.defaultBuild("")
                            val nameObject = it.child("name").getValue()
                            if (nameObject != null) {
                                name = LzObjectMapper.instance.convertValue(nameObject)
                            } else {
                                Timber.e("This category has no name: $it")
                            }
                            it.child("icon").getValue()
                            element.localizedCategory = name.toString()
                        }
                        element
                    }.toObservable()
                } else {
                    list += Observable.just(element)
                }
            }
            // Waits until every lookup has emitted once, then publishes. What gets published is
            // the mutated elements themselves, not the combined list. With no elements,
            // defaultIfEmpty still publishes, so an empty tile is delivered as an empty list.
            disposables.add(Observable.combineLatest(list) { args -> args.toList() }.defaultIfEmpty(listOf()).subscribe({ list ->
                placesSubject.onNext(elements)
                placesBounds = geoFence
                // Copied so the listener holds its own list rather than the PlaceList instance.
                val elementsList = ArrayList(elements)
                Timber.d("Loaded places:")
                for (place in elementsList) {
                    Timber.d("PlaceLoader: " + place.name)
                }
                onSourceLoadedListener.onSourceLoaded(OnSourceLoadedListener.Companion.Source.OSM, elementsList)
            }, { err ->
                LzCountlyAnalytics.instance.recordThrowable(err)
            }))
        }
    }
}

/*
 * Keeps the message points of the current place flowing into a MessagePointPipeline and into the
 * ExplorationService. Assigning place, directly or through setPlaceId and LzCache.placeCache,
 * re-registers the Firebase sync listeners for that place and replaces the cache subscription that
 * feeds the pipeline. The pipeline reads service.locationStream. Its nearby and announceable
 * outputs are exposed after parseStream attaches each point's associated Place.
 */
package com.soldelio.lib.exploration

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.soldelio.data.place.Place
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.beacons.AccessiblePlaceReading
import com.soldelio.lib.beacons.MessagePointPipeline
import com.soldelio.lib.cache.LzCache
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.core.Observable
import timber.log.Timber

class MessagePointHelper(private val service: ExplorationService) {
    private var messagePointSourceSubscription: Disposable? = null
    private var lastLocationSubscription: Disposable? = null
    var place: Place? = null
        set(newPlace) {
            // Only a change of id triggers a reload. A different Place object with the same id is
            // just stored. Any other change, including to or from null, reloads the listeners and
            // the points.
            if (newPlace != place) {
                if (newPlace?.id == place?.id) {
                    field = newPlace
                    return  // we don't need to do anything else. since we are already in parentPlaceId
                }
                // Set here as well, so a later setPlaceId call with this id is skipped.
                parentPlaceId = newPlace?.id
                preloadPlaceInfo(newPlace)
                setMessagePointSource(newPlace)
            }
            field = newPlace
        }
        get() = field

    var parentPlaceId: String? = null
        private set

    private var placeLoadingSubscription: Disposable? = null

    private fun clearFirebaseSubscriptions(){
        // Each listener is removed from the query it was added to, then the list is emptied, so
        // the next place starts with no registrations.
        firebaseSubscriptions.forEach { it.first.removeEventListener(it.second) }
        firebaseSubscriptions.clear()
    }

    private val firebaseSubscriptions = ArrayList<Pair<Query, ValueEventListener>>() // so we can clean up
    private fun preloadPlaceInfo(place: Place?){
        clearFirebaseSubscriptions()

        if (place == null) return
        // One listener serves all four queries. It only logs snapshots and reports a cancelled
        // query to analytics.
        val cancelledListener = object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                LzCountlyAnalytics.instance.recordThrowable(error.toException())
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                Timber.d("ExplorationScope: $snapshot")
            }

        }
        val loadedBeacons = FirebaseDatabase.getInstance().getReference("beacons/")
                .orderByChild("parent").equalTo(place.id)
        loadedBeacons.addValueEventListener(cancelledListener)

        val loadedArcs = FirebaseDatabase.getInstance().getReference("arcs/")
                .orderByChild("parentPlace").equalTo(place.id)
        loadedArcs.addValueEventListener(cancelledListener)


        val loadedMessagePoints = FirebaseDatabase.getInstance().getReference("messagePoints/")
                .orderByChild("parentPlace").equalTo(place.id)
        loadedMessagePoints.addValueEventListener(cancelledListener)

        val loadedLazPoints = FirebaseDatabase.getInstance().getReference("lzPlace/")
                .orderByChild("parent_id").equalTo(place.id)
        loadedLazPoints.addValueEventListener(cancelledListener)

        // keepSynced(true) makes the Firebase client keep these query results fresh in its local
        // cache.
        loadedBeacons.keepSynced(true)
        loadedArcs.keepSynced(true)
        loadedMessagePoints.keepSynced(true)
        loadedLazPoints.keepSynced(true)

        firebaseSubscriptions.add(Pair(loadedBeacons, cancelledListener))
        firebaseSubscriptions.add(Pair(loadedArcs, cancelledListener))
        firebaseSubscriptions.add(Pair(loadedMessagePoints, cancelledListener))
        firebaseSubscriptions.add(Pair(loadedLazPoints, cancelledListener))
    }

    private fun setMessagePointSource(sourcePlace: Place?){
        // Both are cleared before subscribing, so the previous place's points do not linger while
        // loading. They also stay empty when the place or its id is null.
        messagePointPipeline.setMessagePoints(listOf())
        service.messagePoints = listOf()

        messagePointSourceSubscription?.dispose()

        sourcePlace?.let {
            val placeId = it.id?: return
            // distinctUntilChanged skips a list equal to the previous one, so the pipeline is not
            // reset with the same points.
            val mpsObs = LzCache.messagePointFromParentPlaceCache.get(placeId).distinctUntilChanged()
            lastLocationSubscription?.dispose()
            messagePointSourceSubscription = mpsObs
                    .subscribe({messagePoints ->
                        messagePoints.forEach { it.parentPlaceInstance = sourcePlace }
                        messagePointPipeline.setMessagePoints(messagePoints)
                        service.messagePoints = messagePoints
                    },
                            {e -> LzCountlyAnalytics.instance.recordThrowable(e)})
        }
    }

    /**
     * This must be declared before the two streams below, because property initializers run in
     * order and those streams read it.
     */
    private val messagePointPipeline = MessagePointPipeline(service.locationStream)

    val nearbyMessagePointsStream = parseStream(messagePointPipeline.nearbyMessagePoints)

    val announceableMessagePointsStream = parseStream(messagePointPipeline.announceableMessagePoints)

    /**
     * parentPlaceId is updated at once, so a repeat call with the same id while loading does
     * nothing, and a new id disposes the pending load. Only the first cache value is used, and an
     * empty Optional leaves place unchanged.
     */
    fun setPlaceId(id: String){
        if (id != parentPlaceId){
            parentPlaceId = id
            placeLoadingSubscription?.dispose()
            placeLoadingSubscription = LzCache.placeCache.get(id).take(1).subscribe(
                    { if (it.isPresent) place = it.get() as Place },
                    {LzCountlyAnalytics.instance.recordThrowable(it)}
            )

        }
    }

    // fills in the associated place of each reading when it has not been loaded yet
    private fun parseStream(obs: Observable<AccessiblePlaceReading.MessagePointReading>): Observable<AccessiblePlaceReading.MessagePointReading> {
        // flatMap does not keep order between readings: one waiting on the place cache can come
        // out after a later reading that needed no lookup. Every value the cache emits sends the
        // same reading on again.
        return obs.flatMap{
            val parentPlaceStr = it.messagePoint.associatedPlace
            val parentObs = if (parentPlaceStr != null) {
                if (it.messagePoint.place == null) {
                    // On a cache error the reading still passes through, with its place left null.
                    LzCache.placeCache.get(parentPlaceStr)
                            .map { parent ->
                                if (parent.isPresent){
                                    it.messagePoint.place = parent.get() as Place
                                }
                                it
                            }
                            .onErrorReturn { _ -> it }
                } else {
                    // it's already cached. take it.
                    Observable.just(it)
                }
            } else {
                Observable.just(it)
            }
            parentObs
        }

    }
}

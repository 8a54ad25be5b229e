/*
 * Builds tours by looking up their parent place, first message point and arcs through LzCache,
 * whose lookups return Observables of Optional values, and merging them with combineLatest.
 * loadTour fills in the given Tour itself and returns the stream. When a callback is given, it
 * also subscribes and keeps that subscription in a shared CompositeDisposable that clear()
 * empties. loadTours runs loadTour for each tour and passes on only those that loaded.
 */
package com.soldelio.lib

import com.google.common.base.Optional
import com.soldelio.data.web.Arc
import com.soldelio.data.web.MessagePoint
import com.soldelio.data.web.Tour
import com.soldelio.lib.cache.LzCache
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.Observables
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.kotlin.subscribeBy
import timber.log.Timber

/**
 * This strategy loads tours. It doesn't handle the sessions or UI.
 */
class TourLoader {

    /**
     * Holds the subscriptions made for onLoaded callbacks and by loadTours. After clear() the
     * composite still accepts new subscriptions.
     */
    private val disposables = CompositeDisposable()

    /**
     * Stops all pending loading, which frees up the callbacks.
     */
    fun clear() {
        disposables.clear()
    }

    /**
     * Instantiates the tour object and the related objects.
     * Only the first combined result is emitted.
     */
    fun loadTour(t:Tour, onLoaded:((Optional<Tour>) -> Unit )? = null): Observable<Optional<Tour>> {

        // A tour without an id gives an absent value at once, with no cache lookups, and onLoaded
        // is never called.
        if (t.id == null){
            return Observable.just(Optional.absent())
        }

        val placeCache = LzCache.placeCache
        val messagePointCache = LzCache.messagePointCache
        val arcCache = LzCache.arcCache

        // Load place
        val parentPlace = placeCache.get(t.parentPlace)

        // Load first messagepoint
        val firstArcId = t.arcsList.firstOrNull()
        // The first point is the `from` message point of the first arc. With no arcs it is absent,
        // so the whole tour then comes out absent.
        val firstPoint: Observable<Optional<MessagePoint>> = when {
            firstArcId == null -> Observable.just(Optional.absent())
            else -> {
                arcCache.get(firstArcId).flatMap { arc ->
                    when (arc.isPresent) {
                        false -> {
                            Timber.e("Could not load arc $firstArcId")
                            Observable.just(Optional.absent<MessagePoint>())
                        }
                        // This map rebuilds the same Optional, so the result always matches what
                        // the message point cache returned.
                        true -> messagePointCache.get(arc.get().from).map { point : Optional<MessagePoint> ->
                            when (point.isPresent) {
                                false -> Optional.absent()
                                true -> Optional.of(point.get())
                            }
                        }
                    }
                }
            }
        }

        //Load arcs
        val arcs: Observable<Optional<List<Arc>>> = t.arcsList.map { arcId ->
            arcCache.get(arcId).flatMap { arc ->
                when (arc.isPresent) {
                    false -> {
                        Timber.e("Could not load arc $arcId")
                        Observable.just(Optional.absent<Arc>())
                    }
                    // Each arc gets its `to` point as nextMessagePoint, which changes the Arc
                    // instance that the cache returned.
                    true -> messagePointCache.get(arc.get().to).map { point : Optional<MessagePoint> ->
                        when (point.isPresent) {
                            false -> Optional.absent<Arc>()
                            true -> {
                                arc.get().apply{nextMessagePoint=point.get()}
                                Optional.of(arc.get())
                            }
                        }
                    }
                }
            }
        }.let { if (it.isEmpty()) Observable.just(emptyList<Optional<Arc>>()) else Observable.combineLatest(it){ it.asList()} as Observable<List<Optional<Arc>>> }.map { list -> when {
            // combineLatest on an empty list would complete without emitting, so no arcs become
            // one empty list. Otherwise a list appears once every arc stream has emitted, and one
            // absent arc makes the whole list absent: three arcs with one missing give absent.
            list.all{arc -> arc.isPresent} -> Optional.of(list.map{ arc -> arc.get()})
            else -> Optional.absent()
        }}

        // Return tour
        val loadedTour = Observables.combineLatest(
            parentPlace,
            firstPoint,
            arcs
        ) { place, point, tourArcs ->
            when (place.isPresent && point.isPresent && tourArcs.isPresent) {
                // take(1) follows, so an absent first result is final even if later emissions
                // would be complete.
                false -> Optional.absent()
                true -> {
                    // This loops over the newly loaded arcs before they replace the tour's arcs
                    // below.
                    tourArcs.get().forEach{ arc ->
                        arc.nextMessagePoint?.parentPlaceInstance = place.get()
                    }
                    // The tour passed in is changed in place, and only here, after all three parts
                    // are present.
                    t.parentPlaceInstance = place.get()
                    t.firstPoint = point.get()
                    t.arcs = tourArcs.get()
                    Optional.of(t )
                }
            }
        }.take(1)

        // With a callback the stream is subscribed here. A caller that also subscribes to the
        // returned Observable starts a second, separate subscription.
        onLoaded?.let {
            disposables.add(
                loadedTour.subscribeBy(
                    onError = {exception -> LzCountlyAnalytics.getInstance()
                        .recordThrowable(exception)}, onNext = it)
            )
        }

        return loadedTour
    }

    fun loadTours(tours: List<Tour>, f:(List<Tour>) -> Unit){

        // The tours are loaded without callbacks, so only the combined subscription below goes
        // into disposables.
        val tourStreams: List<Observable<Optional<Tour>>> = tours.map(this::loadTour)

        // Combine the tour loading and keep only the tours that
        // loaded successfully.
        (Observable.combineLatest(tourStreams){
            // An empty tour list makes combineLatest complete without emitting, so f is never
            // called.
            it.toList()
        } as Observable<List<Optional<Tour>>>).map { tourOptList ->

            val loadedTours = tourOptList.asSequence()
                .filter {it.isPresent}
                .map { it.get() }
                .toList()
            // Failed tours are dropped and order is kept: if the second of three fails, f gets the
            // first and third.
            loadedTours
        }
            .subscribeBy(onError = {exception -> LzCountlyAnalytics.getInstance()
                .recordThrowable(exception)}, onNext = f)
            .addTo(disposables)
    }
}

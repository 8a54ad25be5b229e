/*
 * Keeps the signed-in user's favourite places under "favourites/<uid>" in Firebase and exposes
 * them as RxJava streams. Adding converts a place to a map with the shared Jackson mapper, writes
 * it under its id and shows a toast, while removing deletes that id's child. The favourites list
 * comes from one Firebase value listener, whose snapshots are parsed into PlaceItems on the main
 * thread and shared among subscribers. A single place is looked up both by its key and by its
 * stored "id" field, and it counts as favourite if either lookup finds it.
 */
package com.soldelio.lib.databasehelper

import android.content.Context
import android.widget.Toast
import com.fasterxml.jackson.module.kotlin.convertValue
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.soldelio.R
import com.soldelio.data.place.Place
import com.soldelio.data.place.PlaceItem
import com.soldelio.lib.FavouriteEvent
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.parsing.LzObjectMapper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.kotlin.Observables
import io.reactivex.rxjava3.schedulers.Schedulers
import durdinapps.rxfirebase2.RxFirebaseDatabase
import timber.log.Timber

/**
 * Stores and observes the current user's favourite places in Firebase.
 */
class FavouritesHelper(private val firebaseDatabaseHelper: FirebaseDatabaseHelper) {

    /**
     * Built at construction but not connected yet; because of replay(1).refCount() the Firebase
     * listener is attached on the first subscription, detached when the last one leaves, and late
     * subscribers get the latest list at once.
     */
    val favouritesObservable: Observable<List<PlaceItem>> = initFavouritesObservable()

    private fun getFavouritesReference(): DatabaseReference {
        return firebaseDatabaseHelper.db.getReference("favourites/" + firebaseDatabaseHelper.uid)
    }

    fun addFavourite(place: PlaceItem,
                     context: Context): Place {
        // Places without an id get a new push key, keeping the original id as placeId
        val id = place.id ?: firebaseDatabaseHelper.db.reference.push().key!!
        // Example: place.id null gives a new push key as id and placeId null; place.id "abc" gives
        // id "abc" and placeId "abc".
        val itemToStore = if (id != place.id) {
            place.copy(id = id, placeId = place.id)
        } else {
            place.copy(placeId = place.id)
        }
        try {
            // setValue is not awaited, so the success toast appears before Firebase confirms the
            // write.
            LzObjectMapper.instance.convertValue<Map<*, *>>(itemToStore).apply {
                getFavouritesReference().child(id).setValue(this)
                Toast.makeText(context,
                        R.string.message_favourite_added,
                        Toast.LENGTH_LONG).show()
            }
        } catch (ex: IllegalArgumentException) {
            Timber.e(ex.message ?: ex.toString())
            Toast.makeText(context,
                    R.string.error_favourite_not_added,
                    Toast.LENGTH_LONG).show()
        }
        // Returned even when conversion failed, so the caller still receives the resolved id.
        return itemToStore
    }

    fun removeFavourite(place: Place) {
        // A place without an id has no stored key, so nothing is removed.
        place.id?.let {
            getFavouritesReference().child(it).removeValue()
        }
    }

    fun getFavouritesObservableForSinglePlace(placeId: String): Observable<FavouriteEvent> {
        // combineLatest emits only once both lookups have produced a value; the key lookup's ADDED
        // wins over the query's.
        return Observables.combineLatest(
                // Observable 1 - looks the place up by its key
                RxFirebaseDatabase.observeValueEvent(
                        firebaseDatabaseHelper.db.getReference("favourites/${firebaseDatabaseHelper.uid}/$placeId"))
                        .map {
                            getFavouriteEvent(it.key, it.value as? Map<*, *>)
                        }
                        .toObservable(),
                // Alternative Observable 2 - looks the place up by its "id" child
                RxFirebaseDatabase.observeValueEvent(
                        firebaseDatabaseHelper.db.getReference("favourites/" +
                                firebaseDatabaseHelper.uid)
                                .orderByChild("id")
                                .equalTo(placeId))
                        .map {
                            // The query result maps matching keys to their entries; only the first
                            // match is used.
                            val entry = (it.value as? Map<*, *>)?.entries?.firstOrNull()
                            getFavouriteEvent(entry?.key as? String, entry?.value as? Map<*, *>)
                        }
                        .toObservable()
        ) { firstObservable, secondObservable ->
            (firstObservable as? FavouriteEvent.ADDED) ?:
                    (secondObservable as? FavouriteEvent.ADDED) ?:
                    FavouriteEvent.REMOVED
        }
    }

    /**
     * A missing key or value and an entry PlaceItem cannot parse all count as REMOVED.
     */
    private fun getFavouriteEvent(key: String?, value: Map<*, *>?): FavouriteEvent {
        return if (key == null || value == null) {
            FavouriteEvent.REMOVED
        } else {
            PlaceItem.fromMap(key, value)?.let {
                FavouriteEvent.ADDED(it)
            } ?: FavouriteEvent.REMOVED
        }
    }

    fun initFavouritesObservable(): Observable<List<PlaceItem>> {
        return Observable.create<List<Pair<String, Map<String, Any?>>>> { emitter ->
            val listener = object : ValueEventListener {
                // Only records the error; the emitter is neither errored nor completed.
                override fun onCancelled(databaseError: DatabaseError) = LzCountlyAnalytics.getInstance().recordThrowable(databaseError.toException())
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // A snapshot with no map value, such as an empty favourites node, yields an
                    // empty list.
                    val favourites = ((dataSnapshot.value as? Map<String, Map<String, Any?>>) ?: HashMap())
                            .entries
                            .filterIsInstance<Map.Entry<String, Map<String, Any?>>>()
                            .map { Pair(it.key, it.value) }
                    emitter.onNext(favourites)
                }
            }
            Timber.d("Connecting favourites upstream")
            getFavouritesReference().addValueEventListener(listener)
            emitter.setCancellable {
                Timber.d("Unsubscribing from favourites upstream")
                getFavouritesReference().removeEventListener(listener)
            }
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // Entries that PlaceItem.fromMap rejects are dropped rather than failing the
                    // stream.
                    it.mapNotNull {
                        PlaceItem.fromMap(it.first, it.second)
                    }.toList()
                }
                .replay(1).refCount()
    }

}

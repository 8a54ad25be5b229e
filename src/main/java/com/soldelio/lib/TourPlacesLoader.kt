/*
 * Resolves the places a tour visits by chaining three lookups. Each arc ID is read from the
 * realtime database, each arc's endpoints name message points, and each message point's associated
 * place is fetched through the place cache. Results fill a fixed slot list ordered along the
 * tour's path. After every place arrives, the callback gets the place items loaded so far. Call
 * start to begin; database listeners stay attached and rerun on each change until onDestroy
 * detaches them and disposes pending cache requests.
 */
package com.soldelio.lib

import com.fasterxml.jackson.module.kotlin.convertValue
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.soldelio.data.place.Place
import com.soldelio.data.place.PlaceItem
import com.soldelio.data.web.Arc
import com.soldelio.data.web.MessagePoint
import com.soldelio.data.web.Tour
import com.soldelio.lib.cache.LzCache
import com.soldelio.lib.parsing.LzObjectMapper
import io.reactivex.rxjava3.disposables.CompositeDisposable
import timber.log.Timber

class TourPlacesLoader(val tour: Tour, val callback: (placeItems: List<PlaceItem>) -> Unit) {

    // One slot per message point: the first arc's origin plus the destination of every arc.
    private val places = MutableList<Place?>(tour.arcsList.size + 1) { null }

    /**
     * Every database listener attached, so onDestroy can detach them; each arc update adds another
     * message-point entry.
     */
    private val registers = mutableListOf<Pair<DatabaseReference, ValueEventListener>>()
    /**
     * Holds place-cache subscriptions until onDestroy disposes them.
     */
    private val disposables = CompositeDisposable()

    private fun loadMessagePoint(index: Int, messagePointID: String) {
        val ref = FirebaseDatabase.getInstance().getReference(String.format("messagePoints/%s", messagePointID))

        val messagePointListener = object : ValueEventListener {
            override fun onCancelled(e: DatabaseError) {
                LzCountlyAnalytics.getInstance().recordThrowable(e.toException())
            }

            override fun onDataChange(messagePointSnapshot: DataSnapshot) {
                // A missing or non-object node is ignored.
                val value = messagePointSnapshot.value as? Map<Any, Any?> ?: return

                Timber.d("Loading msp...")

                try {
                    val messagePoint = LzObjectMapper.getInstance().convertValue<MessagePoint>(value)
                    // Places not included in the tour are skipped, leaving their slot empty.
                    messagePoint.associatedPlace?.let {
                        if (tour.includes(it))
                            loadPlace(index, it)
                    }
                } catch (e: IllegalArgumentException) {
                    Timber.e(e)
                }
            }
        }

        ref.addValueEventListener(messagePointListener)
        registers.add(ref to messagePointListener)

    }

    private fun loadPlace(index: Int, placeID: String) {
        disposables.add(
            LzCache.placeCache.get(placeID)
                .subscribe(
                    {
                        // An empty cache result leaves the slot unchanged and skips the callback.
                        if (it.isPresent) {
                            places[index] = it.get()

                            // The callback gets the whole current list in slot order, with
                            // unloaded slots and non-PlaceItem values dropped.
                            callback(places.filterIsInstance<PlaceItem>().toList())
                        }
                    },
                    {
                        LzCountlyAnalytics.getInstance().recordThrowable(it)
                    }
                )
        )
    }

    fun start() {
        // The arc's position in the tour decides which slot its destination fills.
        tour.arcsList.forEachIndexed { index, arcId ->
            loadArc(index, arcId)
        }
    }

    fun loadArc(index: Int, arcID: String) {
        val ref =
            FirebaseDatabase.getInstance().getReference(String.format("arcs/%s", arcID))
        val arcListener = object : ValueEventListener {
            override fun onCancelled(e: DatabaseError) {
                LzCountlyAnalytics.getInstance().recordThrowable(e.toException())
            }

            override fun onDataChange(arcSnapshot: DataSnapshot) {

                val value = arcSnapshot.value as? Map<Any, Any?> ?: return

                Timber.d("Loading arc...")

                try {
                    val arc = LzObjectMapper.getInstance().convertValue<Arc>(value)
                    // Only the first arc supplies slot 0, its origin; since this matches by key, a
                    // later arc with the same ID also writes slot 0. Example: arcs [a, b] fill
                    // slot 0 with a.from, slot 1 with a.to and slot 2 with b.to.
                    if (arcSnapshot.key == tour.arcsList[0]) {
                        loadMessagePoint(0, arc.from)
                    }

                    loadMessagePoint(index + 1, arc.to)

                } catch (e: IllegalArgumentException) {
                    Timber.e(e)
                }
            }
        }

        ref.addValueEventListener(arcListener)
        registers.add(ref to arcListener)
    }

    fun onDestroy() {
        registers.forEach { (ref, listener) -> ref.removeEventListener(listener) }
        registers.clear()
        // The composite is cleared, not disposed, so it can still accept subscriptions afterwards.
        disposables.clear()
    }
}

/*
 * Maps Firebase value events for one place onto a subject of optional PlaceItems, building each
 * item with PlaceItem.fromMap from the snapshot key and map. Cancellation, a null key, a non-map
 * value, a null result from fromMap or an IllegalArgumentException each emit absent, so every
 * branch ends in one emission.
 */
package com.soldelio.lib.cache

import com.google.common.base.Optional
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.soldelio.data.place.PlaceItem
import io.reactivex.rxjava3.subjects.Subject
import timber.log.Timber

internal class PlaceListener(
    private val placeSubject: Subject<Optional<PlaceItem>>
) : ValueEventListener {

    override fun onCancelled(p0: DatabaseError) {
        placeSubject.onNext(Optional.absent())
    }

    override fun onDataChange(snapshot: DataSnapshot) {
        val key = snapshot.key
        val valueMap = snapshot.value as? Map<*, *>

        if (key != null && valueMap != null) {
            try {
                val placeItem = PlaceItem.fromMap(key, valueMap)

                // fromMap can return null as well as throw, and both cases end in absent.
                if (placeItem != null) {
                    placeSubject.onNext(Optional.of(placeItem))
                } else {
                    placeSubject.onNext(Optional.absent())
                }
            } catch (e: IllegalArgumentException) {
                Timber.d(e, "An error occurred while deserializing place")
                placeSubject.onNext(Optional.absent())
            }
        } else {
            placeSubject.onNext(Optional.absent())
        }
    }
}

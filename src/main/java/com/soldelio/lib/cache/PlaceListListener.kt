/*
 * Builds a list of places from a Firebase node whose children are place maps and pushes it onto a
 * subject. Cancellation and a missing or non-map root both emit an empty list, which looks the
 * same as a node with no valid children.
 */
package com.soldelio.lib.cache

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.soldelio.data.place.PlaceItem
import com.soldelio.lib.parsing.LzObjectMapper
import io.reactivex.rxjava3.subjects.Subject
import timber.log.Timber

internal class PlaceListListener(
    private val placeListSubject: Subject<List<PlaceItem>>
) : ValueEventListener {

    override fun onCancelled(p0: DatabaseError) {
        placeListSubject.onNext(emptyList())
    }

    override fun onDataChange(snapshot: DataSnapshot) {
        val valueMap = snapshot.value as? Map<*, *>

        if (valueMap == null) {
            placeListSubject.onNext(emptyList())
        } else {
            val placeList = mutableListOf<PlaceItem>()

            val objectMapper = LzObjectMapper.getInstance()

            for ((key, value) in valueMap) {
                // Only String keys with map values are converted. For example, {a: {...}, b: 5}
                // yields one PlaceItem with id a.
                if (key is String && value is Map<*, *>) {
                    try {
                        val placeItem = objectMapper.convertValue(value, PlaceItem::class.java)

                        placeItem.id = key

                        placeList.add(placeItem)
                    } catch (e: IllegalArgumentException) {
                        Timber.d(e, "An error occurred while deserializing place")
                    }
                }
            }

            // toList() emits a read-only copy rather than the mutable list used to build it.
            placeListSubject.onNext(placeList.toList())
        }
    }
}

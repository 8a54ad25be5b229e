/*
 * Converts a Firebase node whose children are message points into a list and pushes it onto a
 * subject. Each child key becomes the id of the MessagePoint converted from its value. A missing
 * or non-map root, and cancellation, both emit an empty list.
 */
package com.soldelio.lib.cache

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.soldelio.data.web.MessagePoint
import com.soldelio.lib.parsing.LzObjectMapper
import io.reactivex.rxjava3.subjects.Subject
import timber.log.Timber

internal class MessagePointListListener(
    private val messagePointListSubject: Subject<List<MessagePoint>>
) : ValueEventListener {

    override fun onCancelled(p0: DatabaseError) {
        messagePointListSubject.onNext(emptyList())
    }

    override fun onDataChange(snapshot: DataSnapshot) {
        val valueMap = snapshot.value as? Map<*, *>

        if (valueMap == null) {
            messagePointListSubject.onNext(emptyList())
        } else {
            val messagePoints = mutableListOf<MessagePoint>()
            val placeIds = mutableListOf<String>()

            // Entries with a non-String key or a null value are skipped, and the list follows the
            // map's iteration order.
            for ((id, value) in valueMap) {
                if (id is String && value != null) {
                    try {
                        val messagePoint = LzObjectMapper.getInstance()
                            .convertValue(value, MessagePoint::class.java)

                        messagePoint.id = id

                        messagePoints.add(messagePoint)

                        messagePoint.associatedPlace?.let { placeId ->
                            placeIds.add(placeId)
                        }
                    } catch (e: IllegalArgumentException) {
                        // A child that fails conversion is logged and dropped, so one bad entry
                        // does not empty the whole list.
                        Timber.d(e, "An error occurred while deserializing messagepoint")
                    }
                }
            }

            messagePointListSubject.onNext(messagePoints)
        }
    }
}

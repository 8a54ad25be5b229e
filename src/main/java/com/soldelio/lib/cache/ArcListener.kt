/*
 * Listens to a single arc node and pushes it into the subject as one present value, or as absent
 * when the node is cancelled, empty, not a map or fails to deserialize.
 */
package com.soldelio.lib.cache

import com.fasterxml.jackson.core.type.TypeReference
import com.google.common.base.Optional
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.soldelio.data.web.Arc
import com.soldelio.lib.parsing.LzObjectMapper
import io.reactivex.rxjava3.subjects.Subject
import timber.log.Timber

class ArcListener(
    private val arcSubject: Subject<Optional<Arc>>
):ValueEventListener {

    override fun onCancelled(error: DatabaseError) {
        arcSubject.onNext(Optional.absent())
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        val dataDict = dataSnapshot.value as? Map<*, *>
        if (dataDict == null) {
            arcSubject.onNext(Optional.absent())
            return
        }
        try {
            // Jackson's convertValue throws IllegalArgumentException when the whole node map
            // cannot be bound to an Arc, and the catch below turns that into an absent value.
            val deserializedArc = LzObjectMapper.getInstance().convertValue(dataDict, object : TypeReference<Arc>() {})
            arcSubject.onNext(Optional.of(deserializedArc))
        } catch (e: IllegalArgumentException) {
            Timber.d(e, "An error occurred while deserializing arc")
            arcSubject.onNext(Optional.absent())
        }
    }

}

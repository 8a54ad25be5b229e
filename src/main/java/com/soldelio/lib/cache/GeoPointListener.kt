/*
 * Turns Firebase value events into a stream of optional geo points. A data change with a key and a
 * map value is converted into a GeoPoint and pushed onto the subject. Cancellation, a missing key,
 * a non-map value or a failed conversion push absent instead, so each branch emits one value.
 */
package com.soldelio.lib.cache

import com.google.common.base.Optional
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.soldelio.data.web.GeoPoint
import com.soldelio.lib.parsing.LzObjectMapper
import io.reactivex.rxjava3.subjects.Subject
import timber.log.Timber

internal class GeoPointListener(
    private val geoPointSubject: Subject<Optional<GeoPoint>>
) : ValueEventListener {

    override fun onCancelled(p0: DatabaseError) {
        geoPointSubject.onNext(Optional.absent())
    }

    override fun onDataChange(snapshot: DataSnapshot) {
        val key = snapshot.key
        val valueMap = snapshot.value as? Map<*, *>

        // Both a key and a map are required, so a deleted or scalar node goes to the else branch.
        if (key != null && valueMap != null) {
            try {
                val geoPoint = LzObjectMapper.getInstance()
                    .convertValue(valueMap, GeoPoint::class.java)
                geoPointSubject.onNext(Optional.of(geoPoint))
            } catch (e: IllegalArgumentException) {
                Timber.d(e, "An error occurred while deserializing place")
                geoPointSubject.onNext(Optional.absent())
            }
        } else {
            geoPointSubject.onNext(Optional.absent())
        }
    }
}

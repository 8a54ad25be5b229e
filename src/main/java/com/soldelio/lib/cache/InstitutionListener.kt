/*
 * Feeds Firebase value events for one institution into a subject of optional institutions. A map
 * value is converted to Institution and given the snapshot key as its id. A non-map value, a
 * conversion error or cancellation emits absent.
 */
package com.soldelio.lib.cache

import com.google.common.base.Optional
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.soldelio.data.web.Institution
import com.soldelio.lib.parsing.LzObjectMapper
import io.reactivex.rxjava3.subjects.Subject
import timber.log.Timber

internal class InstitutionListener(
    private val institutionSubject: Subject<Optional<Institution>>
) : ValueEventListener {

    override fun onCancelled(p0: DatabaseError) {
        institutionSubject.onNext(Optional.absent())
    }

    override fun onDataChange(snapshot: DataSnapshot) {
        val valueMap = snapshot.value as? Map<*, *>

        if (valueMap == null) {
            institutionSubject.onNext(Optional.absent())
        } else {
            try {
                val institution = LzObjectMapper.getInstance()
                    .convertValue(valueMap, Institution::class.java)

                // The id comes from the snapshot key, not the map. A null key makes !! throw
                // NullPointerException, which the IllegalArgumentException catch below does not
                // handle.
                institution.id = snapshot.key!!

                institutionSubject.onNext(Optional.of(institution))
            } catch (e: IllegalArgumentException) {
                Timber.d(e, "An error occurred while deserializing institution")
                institutionSubject.onNext(Optional.absent())
            }
        }
    }
}

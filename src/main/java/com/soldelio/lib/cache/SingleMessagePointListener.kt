/*
 * Turns each snapshot of a message-point query into Optional<MessagePoint> emissions: every child
 * entry is deserialized, given its key as id, then enriched with its place and geo point from
 * LzCache before being pushed into the subject. Subscriptions for those lookups live in the shared
 * CompositeDisposable, which each snapshot clears. A cancelled query, a non-map snapshot, or one
 * with no decodable entry yields absent.
 */
package com.soldelio.lib.cache

import com.fasterxml.jackson.module.kotlin.convertValue
import com.google.common.base.Optional
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.soldelio.data.web.MessagePoint
import com.soldelio.lib.parsing.LzObjectMapper
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.subjects.Subject
import io.reactivex.rxjava3.core.Observable
import timber.log.Timber

internal class SingleMessagePointListener(
    private val messagePointSubject: Subject<Optional<MessagePoint>>,
    private val disposables: CompositeDisposable
) : ValueEventListener {
    /**
     * Emitting absent lets subscribers see that no value is coming instead of waiting.
     */
    override fun onCancelled(error: DatabaseError) {
        messagePointSubject.onNext(Optional.absent())
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        disposables.clear()
        // A null or non-map value, for example when the query matches nothing, emits absent and
        // stops here.
        val map = dataSnapshot.value as? Map<*, *> ?: run {
            messagePointSubject.onNext(Optional.absent())
            return
        }

        var found = false
        for ((id, data) in map) {
            id as? String ?: continue
            data ?: continue

            try {
                // A mismatched shape throws IllegalArgumentException, handled below; the id comes
                // from the child key, not from the data.
                val messagePoint = LzObjectMapper.instance.convertValue<MessagePoint>(data)
                messagePoint.id = id
                // Set before the lookups, so an entry whose place or geo point never arrives still
                // counts as found.
                found = true

                val placeId = messagePoint.associatedPlace
                val beaconId = messagePoint.associatedBeacon
                val fetchFutures = arrayListOf<Observable<*>>()
                // Drops the subscriptions made for the previous snapshot
                disposables.clear()

                if (placeId != null) {
                    val fetchPlaceFuture = LzCache.placeCache[placeId].map { place ->
                        messagePoint.place = place.orNull()
                    }
                    fetchFutures.add(fetchPlaceFuture)
                }
                if (beaconId != null) {
                    val fetchGeoPointFuture =
                        LzCache.geoPointFromMessagePointCache[beaconId].map { geoPoint ->
                            messagePoint.geoPoint = geoPoint.orNull()
                        }
                    fetchFutures.add(fetchGeoPointFuture)
                }

                // With neither association there is nothing to wait for, so the message point is
                // emitted at once.
                if (fetchFutures.isEmpty()) {
                    messagePointSubject.onNext(Optional.of(messagePoint))
                    continue
                }

                // combineLatest emits only after every lookup has produced a value, then again on
                // each later change, re-emitting the same enriched instance.
                disposables.add(
                    Observable.combineLatest(fetchFutures) { Unit }
                        .subscribeBy(
                            onError = { Timber.e(it) },
                            onNext = { messagePointSubject.onNext(Optional.of(messagePoint)) }
                        )
                )
            } catch (e: IllegalArgumentException) {
                // The broken entry is skipped and the remaining entries are still processed.
                Timber.d(e, "An error occurred while deserializing messagepoint")
            }
        }

        // A snapshot without any valid message point ends with an absent emission.
        if (!found) messagePointSubject.onNext(Optional.absent())
    }
}

/*
 * Finds the first beacon under a database node, attaches its message point from the cache and
 * pushes it into the beacon subject. Each data change clears the previous message-point
 * subscription before walking the entries. The first entry that deserializes wins and ends the
 * walk. Every emission from that beacon's message-point stream re-emits the beacon, carrying a
 * copy of the message point when one is present. Absent is pushed on cancel, on empty or non-map
 * data, and when no entry could be deserialized.
 */
package com.soldelio.lib.cache

import com.fasterxml.jackson.core.type.TypeReference
import com.google.common.base.Optional
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.soldelio.data.web.Beacon
import com.soldelio.data.web.MessagePoint
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.parsing.LzObjectMapper
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.subjects.Subject
import timber.log.Timber

class BeaconListener(
    val beaconSubject: Subject<Optional<Beacon>>,
    private val disposables: CompositeDisposable
) : ValueEventListener {
    override fun onCancelled(error: DatabaseError) {
        beaconSubject.onNext(Optional.absent())
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // Clearing first drops the subscription left by the previous snapshot, so an old beacon is
        // not re-emitted after new data arrives.
        disposables.clear()
        val dataDict = dataSnapshot.value as? Map<*, *>
        if (dataDict == null) {
            beaconSubject.onNext(Optional.absent())
            return
        }
        var existingBeacon: Boolean = false
        run runLoop@{
            dataDict.entries.forEach {
                if (it.key is String && it.value is Any) {
                    try {
                        val deserializedBeacon =
                            LzObjectMapper.getInstance().convertValue(it.value, object : TypeReference<Beacon>() {})
                        // The id comes from the entry key, which is also the key for the
                        // message-point cache lookup below.
                        deserializedBeacon.id = it.key as String
                        disposables.clear()
                        disposables.add(
                            (LzCache.messagePointFromInstanceIdCache[it.key as String] as Observable<Optional<MessagePoint>>)
                            .subscribeBy(
                                onError = {
                                    LzCountlyAnalytics.getInstance().recordThrowable(it)
                                },
                                onNext = { messagePointOptional ->
                                    if (messagePointOptional.isPresent) {
                                        val messagePoint = messagePointOptional.get()
                                        // When the message point is absent, the beacon keeps
                                        // whatever message point it was deserialized with and is
                                        // still emitted.
                                        deserializedBeacon.messagePoint = messagePoint.copy()
                                    }
                                    beaconSubject.onNext(Optional.of(deserializedBeacon))

                                }
                            )
                        )
                        existingBeacon = true
                        // Returning to the runLoop label leaves the forEach after the first good
                        // beacon, so any later entries are ignored.
                        return@runLoop
                    } catch (e: IllegalArgumentException) {
                        Timber.d(e, "An error occurred while deserializing beacon")
                    }
                }
            }
        }
        if(!existingBeacon)
            beaconSubject.onNext(Optional.absent())
    }
}

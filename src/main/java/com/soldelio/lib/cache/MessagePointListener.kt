/*
 * Publishes a single message point from Firebase, filled in with its place. Each data change
 * converts the map to a MessagePoint and gives it the snapshot key as its id. If the point names
 * an associated place, it is emitted only when the place cache's observable emits, and again on
 * every later place emission. The shared CompositeDisposable holds that place subscription from
 * one event to the next.
 */
package com.soldelio.lib.cache

import com.google.common.base.Optional
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.soldelio.data.web.MessagePoint
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.parsing.LzObjectMapper
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.subjects.Subject
import timber.log.Timber

internal class MessagePointListener(
    private val messagePointSubject: Subject<Optional<MessagePoint>>,
    private val disposables: CompositeDisposable
) : ValueEventListener {

    override fun onCancelled(p0: DatabaseError) {
        messagePointSubject.onNext(Optional.absent())
    }

    override fun onDataChange(snapshot: DataSnapshot) {
        // Dropping the previous event's place subscription stops an older message point object
        // from being re-emitted when its place updates.
        disposables.clear()

        val valueMap = snapshot.value as? Map<*, *>

        if (valueMap == null) {
            messagePointSubject.onNext(Optional.absent())
        } else {
            try {
                val messagePoint = LzObjectMapper.getInstance()
                    .convertValue(valueMap, MessagePoint::class.java)

                messagePoint.id = snapshot.key

                val placeId = messagePoint.associatedPlace

                if (placeId == null) {
                    messagePointSubject.onNext(Optional.of(messagePoint))
                } else {
                    disposables.clear()

                    val placeObservable = LzCache.placeCache[placeId]

                    // If the place stream errors, the error goes to analytics only and the subject
                    // gets nothing for this event. Each place emission re-emits the same mutated
                    // instance.
                    disposables.add(
                        placeObservable.subscribeBy(
                            onError = { throwable: Throwable ->
                                LzCountlyAnalytics.getInstance().recordThrowable(throwable)
                            },
                            onNext = { placeOpt ->
                                if (placeOpt.isPresent) {
                                    // An absent place leaves the place field as it was
                                    // deserialized, and the point is still emitted.
                                    messagePoint.place = placeOpt.get()
                                }

                                messagePointSubject.onNext(Optional.of(messagePoint))
                            }
                        )
                    )
                }
            } catch (e: IllegalArgumentException) {
                Timber.d(e, "An error occurred while deserializing messagepoint")
                messagePointSubject.onNext(Optional.absent())
            }
        }
    }
}

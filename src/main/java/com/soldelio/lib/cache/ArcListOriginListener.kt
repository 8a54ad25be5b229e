/*
 * Turns a database snapshot of arcs into a stream of only those arcs that lie on the shortest
 * route between two vertices. On each data change it reads the arcs map and takes one list of
 * message points cached for the parent place. It hands both to the shortest-path builder, together
 * with the from and to ids. Matching arcs are pushed into the subject one by one. An absent value
 * is pushed when data is missing, when no path exists, when the lookup fails or when the listener
 * is cancelled. The message-point subscription is kept in a disposable field on LzCache, which the
 * error and cancel paths dispose.
 */
package com.soldelio.lib.cache

import com.fasterxml.jackson.core.type.TypeReference
import com.google.common.base.Optional
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.soldelio.data.web.Arc
import com.soldelio.data.web.MessagePoint
import com.soldelio.lib.DijkstraUtils
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.exploration.announce.plugin.MessagePointPlugin
import com.soldelio.lib.parsing.LzObjectMapper
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.subjects.Subject
import timber.log.Timber

class ArcListOriginListener(
    private val arcSubject: Subject<Optional<Arc>>,
    private val ids: MessagePointPlugin.FromToParentPlace
) : ValueEventListener {

    override fun onCancelled(error: DatabaseError) {
        arcSubject.onNext(Optional.absent())
        LzCache.arcListListenerDisposable?.dispose()
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // Anything other than a map, including the null value of an empty node, counts as no data.
        val dataDict = dataSnapshot.value as? Map<*, *>
        if (dataDict == null) {
            arcSubject.onNext(Optional.absent())
            return
        }
        // take(1) means only the first message-point list is used, so later cache updates do not
        // rerun the path search for this snapshot; the field is overwritten on each data change.
        LzCache.arcListListenerDisposable =
        LzCache.messagePointFromParentPlaceCache[ids.parentId()]
            .map { LzCache.fromListToDictMessagePoints(it) }
            .take(1L)
            .subscribeBy(
                onError = {
                    LzCountlyAnalytics.getInstance().recordThrowable(it)
                    arcSubject.onNext(Optional.absent())
                    LzCache.arcListListenerDisposable?.dispose()
                          },
                onNext = { messagePointDict ->
                    val shortestPath = DijkstraUtils().buildShortestPathFromArcsAndMessagePoints(
                        fromVertex = ids.fromId(),
                        toVertex = ids.toId(),
                        arcs = dataDict,
                        messagePoints = messagePointDict
                    )
                    if (shortestPath == null) {
                        // With no route between the two ids, a single absent value is pushed and
                        // no arcs are pushed.
                        arcSubject.onNext(Optional.absent())
                    } else {
                        // Every arc on the shortest path is emitted, followed by an absent marker
                        dataDict.entries.forEach { entry: Map.Entry<Any?, Any?> ->
                            if (entry.key is String && entry.value is Any) {
                                try {
                                    val deserializedArc = LzObjectMapper.getInstance().convertValue(entry.value, object : TypeReference<Arc>() {})
                                    // An arc is kept only if LzCache.arcCorrespondsFromToVertex
                                    // matches it against the node sequence of the shortest path.
                                    if (LzCache.arcCorrespondsFromToVertex(
                                            arc = deserializedArc,
                                            fromIdToIdNodes = shortestPath
                                        )
                                    ) {
                                        arcSubject.onNext(Optional.of(deserializedArc))
                                    }
                                } catch (e: IllegalArgumentException) {
                                    // A malformed arc is logged and reported but does not stop the
                                    // loop, so the remaining arcs and the closing absent value are
                                    // still emitted.
                                    Timber.d(e, "An error occurred while deserializing arc")
                                    LzCountlyAnalytics.getInstance().recordThrowable(e)
                                }
                            }
                        }
                        arcSubject.onNext(Optional.absent())
                    }
                }
            )
    }
}

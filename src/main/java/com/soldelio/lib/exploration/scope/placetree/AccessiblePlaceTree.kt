/*
 * Defines lookups over a place tree and builds one from a place. A null place yields a shared tree
 * that matches nothing. Otherwise the root node's observable is wrapped, so a new tree is emitted
 * each time the nodes are rebuilt from the cache.
 */
package com.soldelio.lib.exploration.scope.placetree

import com.google.android.gms.maps.model.LatLng
import com.google.common.base.Optional
import com.soldelio.data.place.Place
import com.soldelio.data.routing.LzLocation
import io.reactivex.rxjava3.core.Observable

interface AccessiblePlaceTree {
    companion object {
        /**
         * Every lookup answers absent or false.
         */
        val emptyTree = object : AccessiblePlaceTree {
            override fun getPlaceForLatLng(latLng: LatLng): Optional<AccessiblePlaceNode> = Optional.absent()

            override fun containsLocation(loc: LzLocation): Boolean = false

            override fun containsPlace(placeId: String?): Boolean = false
        }

        fun getFor(place: Place?): Observable<AccessiblePlaceTree>
            = if (place == null) {
                Observable.just(emptyTree)
            } else {
                AccessiblePlaceNode.initNode(place).map { NonEmptyAccessiblePlaceTree(it) }
            }
    }

    fun getPlaceForLatLng(latLng: LatLng): Optional<AccessiblePlaceNode>

    fun containsLocation(loc: LzLocation): Boolean

    fun containsPlace(placeId: String?): Boolean
}

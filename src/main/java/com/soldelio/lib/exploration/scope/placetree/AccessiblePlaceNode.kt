/*
 * Builds a tree of place nodes, loading each accessible place's sub-places from a cache and
 * linking every loaded node to its parent. It then answers which node contains a point and which
 * places to announce when moving between nodes. Lookups descend through children, which hold only
 * accessible sub-places, while distances use allSubPlaces, which hold every loaded one.
 */
package com.soldelio.lib.exploration.scope.placetree

import com.google.android.gms.maps.model.LatLng
import com.soldelio.data.place.Place
import com.soldelio.data.routing.LzLocation
import com.soldelio.lib.cache.LzCache
import com.soldelio.lib.toLatLng
import com.soldelio.lib.toLzLocation
import io.reactivex.rxjava3.core.Observable

class AccessiblePlaceNode private constructor(val place: Place) {
    companion object {
        /**
         * Places without an id, or without beacons, exploration or message points, become leaves
         * without loading. Otherwise each sub-place list is expanded recursively: combineLatest
         * waits for every child to emit, then builds a new node on each later emission.
         */
        fun initNode(place: Place) : Observable<AccessiblePlaceNode> {
            if (place.id == null || !isAccessiblePlace(place)) {
                return Observable.just(AccessiblePlaceNode(place))
            }
            return LzCache.placesFromParentCache[place.id].flatMap { subPlaceItems ->
                if (subPlaceItems.isEmpty()) {
                    Observable.just(AccessiblePlaceNode(place))
                } else {
                    (Observable.combineLatest(subPlaceItems.map { initNode(it) }) { it.asList() } as Observable<List<AccessiblePlaceNode>>).map {
                        AccessiblePlaceNode(place).apply {
                            // Only accessible sub-places take part in lookups and containment, but
                            // every sub-place gets this node as its parent.
                            children = it.filter { isAccessiblePlace(it.place) }
                            setAllSubPlaces(it)
                        }
                    }
                }
            }
        }

        private fun isAccessiblePlace(place: Place): Boolean
            = place.hasBeacons || place.hasExploration || place.hasMessagePoints

    }
    internal var children: List<AccessiblePlaceNode> = listOf()
    private var allSubPlaces: List<AccessiblePlaceNode> = listOf()

    private fun setAllSubPlaces(value: List<AccessiblePlaceNode>) {
        value.forEach { it.parent = this }
        allSubPlaces = value
    }

    /**
     * Set when a node is built around this one, and stays null for the node passed to the
     * outermost initNode.
     */
    var parent: AccessiblePlaceNode? = null

    /**
     * Returns this node first and the root last.
     */
    private fun pathFromRoot()
        : List<AccessiblePlaceNode> {
        val nodes = mutableListOf<AccessiblePlaceNode>()
        var currentNode: AccessiblePlaceNode? = this
        while (currentNode != null) {
            nodes += currentNode
            currentNode = currentNode.parent
        }
        return nodes.toList()
    }

    /**
     * Walks upward from this node and stops before the node whose place id matches the start, or
     * runs to the root if none matches. For R > A > B, B.pathFrom(A) is [B].
     */
    private fun pathFrom(startingAccessibleNode: AccessiblePlaceNode): List<AccessiblePlaceNode> {
        val nodes = mutableListOf<AccessiblePlaceNode>()
        var currentNode: AccessiblePlaceNode? = this
        while (currentNode != null && currentNode.place.id != startingAccessibleNode.place.id) {
            nodes += currentNode
            currentNode = currentNode.parent
        }
        // Back in the shared ancestor itself: only this place is announced.
        return if (nodes.isEmpty()) listOf(this) else nodes.toList()
    }

    fun contains(loc: LzLocation): Boolean = contains(loc.toLatLng())

    fun contains(latLng: LatLng) : Boolean = place.containsLatLng(latLng)

    fun containsPlace(placeId: String) : Boolean = when {
        place.id == placeId -> true
        children.isNotEmpty() -> children.any { it.containsPlace(placeId) }
        else -> false
    }

    /**
     * Each ancestor list includes the node itself, and nodes compare by identity. If no node is
     * shared, this node is returned.
     */
    fun getLowestCommonAncestor(other: AccessiblePlaceNode?): AccessiblePlaceNode? {
        if (other == null) return null
        val thisPath = getAncestors()
        val otherPath = other.getAncestors()
        return thisPath.firstOrNull { otherPath.contains(it) } ?: this
    }

    /**
     * Recurses to the leaves and returns the smallest leaf distance, so a place's own distance
     * counts only when it has no sub-places.
     */
    private fun distanceToClosestChild(accessibleNode: AccessiblePlaceNode, latLng: LatLng): Double
            = when {
        accessibleNode.allSubPlaces.isEmpty() -> accessibleNode.place.getDistance(latLng.toLzLocation())
        else -> accessibleNode.allSubPlaces.map { distanceToClosestChild(it, latLng) }.min()
    }

    /**
     * Returns null only when this place does not contain the point. Otherwise it returns the
     * deepest containing accessible node, or this node when no child contains the point.
     */
    fun getPlaceForLatLng(latLng: LatLng): AccessiblePlaceNode? {
        if (!place.containsLatLng(latLng)) return null
        val matchingChildren = children.filter { it.contains(latLng) }
        if (matchingChildren.size < 2) {
            return matchingChildren.firstOrNull()?.getPlaceForLatLng(latLng) ?: this
        } else {
            // Overlapping children: pick the one whose nearest leaf place is closest
            return matchingChildren.minBy {
                distanceToClosestChild(it, latLng)
            }.getPlaceForLatLng(latLng)
        }
    }

    private fun getAncestors(): List<AccessiblePlaceNode> = mutableListOf(this).apply {
        var currentPath: AccessiblePlaceNode? = parent
        while (currentPath != null) {
            add(currentPath)
            currentPath = currentPath.parent
        }
    }.toList()

    /**
     * With no previous node, every place from here to the root is announced; otherwise only those
     * below the shared ancestor, or this place alone when it is the shared ancestor.
     */
    fun getPlacesToAnnounceFrom(previousAccessibleNode: AccessiblePlaceNode?): List<Place> {
        // With R > A > B, previous B and this A give ancestor A, so only A is announced. Previous
        // C, a sibling of B, with this B announces only B.
        val commonAncestor = previousAccessibleNode?.getLowestCommonAncestor(this)
        return if (commonAncestor != null) {
            pathFrom(commonAncestor)
        } else {
            pathFromRoot()
        }.map { it.place }
    }
}

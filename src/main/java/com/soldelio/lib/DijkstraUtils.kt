/*
 * Builds a one-way graph from raw arc entries and runs Dijkstra's algorithm from the start point
 * with a priority queue. It then walks the predecessor links back from the target to list the
 * arcs.
 */
package com.soldelio.lib

import com.soldelio.data.web.MessagePoint
import java.util.PriorityQueue

/**
 * Shortest paths over the arcs between message points, each arc weighing the distance between the
 * points it joins.
 */
class DijkstraUtils {

    /**
     * The arcs, as (from, to) pairs in walking order, of the shortest path from one message point to
     * another; null when there is none. Arcs are the raw database entries, each with "from" and
     * "to" message point ids; arcs whose points are unknown are left out.
     */
    fun buildShortestPathFromArcsAndMessagePoints(
        fromVertex: String?,
        toVertex: String?,
        arcs: Map<*, *>,
        messagePoints: Map<String, MessagePoint>
    ): List<Pair<String, String>>? {
        if (fromVertex == null || toVertex == null) return null
        val edges = HashMap<String, MutableList<Pair<String, Double>>>()
        for (value in arcs.values) {
            val arc = value as? Map<*, *> ?: continue
            val from = arc["from"] as? String ?: continue
            val to = arc["to"] as? String ?: continue
            val fromPoint = messagePoints[from] ?: continue
            val toPoint = messagePoints[to] ?: continue
            // Straight-line metres between the locations of the two points.
            val weight = fromPoint.location.distanceTo(toPoint.location).toDouble()
            edges.getOrPut(from) { mutableListOf() }.add(Pair(to, weight))
        }

        val distances = HashMap<String, Double>()
        val previous = HashMap<String, String>()
        val queue = PriorityQueue<Pair<String, Double>>(compareBy { it.second })
        distances[fromVertex] = 0.0
        queue.add(Pair(fromVertex, 0.0))
        while (queue.isNotEmpty()) {
            val (vertex, distance) = queue.poll()!!
            // A vertex can sit in the queue several times; entries worse than its best known
            // distance are stale and are skipped.
            if (distance > (distances[vertex] ?: Double.MAX_VALUE)) continue
            // A vertex's distance is final once it is taken off the queue, so the search stops
            // early here.
            if (vertex == toVertex) break
            for ((next, weight) in edges[vertex].orEmpty()) {
                val candidate = distance + weight
                if (candidate < (distances[next] ?: Double.MAX_VALUE)) {
                    distances[next] = candidate
                    previous[next] = vertex
                    queue.add(Pair(next, candidate))
                }
            }
        }
        // Null both for an unreachable target and for a start equal to the target, which has no
        // arcs to return.
        if (fromVertex == toVertex || !previous.containsKey(toVertex)) return null

        val path = ArrayList<Pair<String, String>>()
        var vertex: String = toVertex
        while (vertex != fromVertex) {
            val before = previous[vertex] ?: return null
            path.add(Pair(before, vertex))
            vertex = before
        }
        // Links are followed back from the target, so the list is reversed. For example, A to B 10
        // m, B to C 10 m and A to C 30 m give [(A, B), (B, C)], because C's 30 is lowered to 20
        // via B.
        path.reverse()
        return path
    }
}

/*
 * Models a tour that Jackson fills from JSON with lists of arc and place ids, while its place,
 * first point and arcs are attached later through the ignored fields. The three lazy lists build
 * on each other: nodes feed steps, and steps feed stepsWithValidPlaces. Each list is computed once
 * on first access, so firstPoint and arcs must be set before any of them is read.
 */
package com.soldelio.data.web

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.soldelio.data.Multilanguage
import com.soldelio.data.place.Place

import org.parceler.Parcel

@Parcel
class Tour (
        @JsonProperty("id") var id: String? = null,
        @JsonProperty("arcsList") val arcsList: List<String> = emptyList(),
        @JsonProperty("placesList") val placesList: List<String> = emptyList(),
        @JsonProperty("parentPlace") val parentPlace: String,
        @JsonProperty("title") val title: Multilanguage? = null,
        @JsonProperty("description") val description: Multilanguage? = null,
        @JsonProperty("duration") val duration: Int? = null,
        @JsonIgnore var parentPlaceInstance: Place? = null,
        @JsonIgnore var firstPoint: MessagePoint? = null,
        @JsonIgnore var arcs: List<Arc> = emptyList()
    ) {

    /**
     * An empty placesList means every place is included.
     */
    fun includes(placeId:String):Boolean {
        return (placesList.isEmpty() || placesList.contains(placeId))
    }

    val stepsWithValidPlaces: List<TourStep> by lazy {
        steps.filter {
            // A point with no place is dropped. A place with a null id is checked as "", which
            // passes only when placesList is empty.
            it.messagePoint.place != null
                    && this.includes(it.messagePoint.place?.id ?: "")
        }
    }

    val steps: List<TourStep> by lazy {
        // The stepIndex counts positions in nodes, before filtering, so indices in
        // stepsWithValidPlaces can have gaps.
        nodes.mapIndexed { index, messagePoint -> TourStep(index, messagePoint) }
    }

    class TourStep (val stepIndex: Int, val messagePoint: MessagePoint)

    /**
     * firstPoint comes first and then each arc's next point in arc order. distinct keeps the first
     * occurrence of each equal point.
     */
    val nodes: List<MessagePoint> by lazy {
        (listOfNotNull(firstPoint)+arcs.mapNotNull { it.nextMessagePoint }).distinct()
    }



    companion object {

        /**
         * A shared map keyed by string and kept for the life of the process.
         */
        val cache = HashMap<String,Tour>()
    }
}

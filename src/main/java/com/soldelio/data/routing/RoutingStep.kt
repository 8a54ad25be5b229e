/*
 * Models one routing step read from JSON, with its endpoints, optional indoor place and floor
 * labels, HTML instructions, travel mode and polyline. When the JSON omits distance or duration,
 * the getters compute them: distance from the straight line between the endpoints, and duration
 * from that distance over the travel mode's speed. The instruction pair is captured lazily on
 * first access, so later changes to htmlInstructions or maneuver do not reach it. announcedText
 * can replace the spoken text without touching the instruction.
 */
package com.soldelio.data.routing

import android.text.Spanned

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.android.gms.maps.model.LatLng
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.toLzLocation

import org.parceler.Parcel

data class RoutingStep(
    @JsonProperty("distance") private val _stepDistance: RoutingDistance? = null,
    @JsonProperty("duration") private val _stepDuration: RoutingDuration? = null,
    @JsonProperty("start_location")
    val startLocation: LatLng,
    @JsonProperty("end_location")
    val endLocation: LatLng,
    @JsonProperty("start_inside_place")
    val startInsidePlace: String?,
    @JsonProperty("start_inside_floor")
    val startInsideFloor: String?,
    @JsonProperty("end_inside_place")
    val endInsidePlace: String?,
    @JsonProperty("end_inside_floor")
    val endInsideFloor: String?,
    @JsonProperty("html_instructions")
    var htmlInstructions: String,
    @JsonProperty("travel_mode")
    val travelMode: Route.TravelMode,
    @JsonProperty("polyline")
    val polyline: RoutingPolyline,
    @JsonProperty("maneuver")
    var maneuver: String?,
    @JsonProperty("elevator_step")
    var elevatorStep: Boolean = false
) {
    /* **************************************************************** */
    /* PROPERTIES */
    /* **************************************************************** */
    val instruction by lazy { Instruction(htmlInstructions, maneuver) }

    /**
     * Falls back to the straight-line distanceTo between the two endpoints, ignoring the polyline;
     * it is recomputed on every access, not cached.
     */
    val stepDistance: RoutingDistance
        get() {
            return _stepDistance ?: RoutingDistance(startLocation.toLzLocation().distanceTo(endLocation.toLzLocation()).toDouble())
        }

    /**
     * Without a JSON duration, this divides distance by the mode's estimatedSpeed; for example,
     * 120 at speed 1.5 gives 80, and it uses the fallback distance too.
     */
    val stepDuration: RoutingDuration
        get() {
            return _stepDuration ?: RoutingDuration((stepDistance.value / travelMode.estimatedSpeed))
        }

    /* **************************************************************** */
    /* DATA STRUCTURES */
    /* **************************************************************** */

    @Parcel
    data class Instruction(
        val htmlText: String,
        val maneuver: String?
    ) {
        /**
         * The HTML is parsed once, on first access, and then reused.
         */
        val spanned: Spanned by lazy { SoldelioUtils.spannedFrom(htmlText) }
    }

    /* **************************************************************** */
    /* INCIDENTALS */
    /* **************************************************************** */
    var announcedText: String? = null

    /**
     * Prefers announcedText over the instruction HTML and builds a fresh Spanned on each call,
     * unlike the cached spanned.
     */
    fun announceString(): Spanned {
        return SoldelioUtils.spannedFrom(announcedText ?: instruction.htmlText)
    }
}

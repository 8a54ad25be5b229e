package com.soldelio.data.routing

import android.location.Location
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.soldelio.data.place.Place
import com.soldelio.lib.toLzLocation

/**
 * Route as parsed from the routing response; placesCache and destination are ignored by Jackson
 * and only set in code.
 */
data class Route(
    @JsonProperty("legs") val legs: List<RoutingLeg>,
    @JsonProperty("overview_polyline") val overview: RoutingPolyline,
    @field:JsonIgnore val placesCache: MutableMap<String, Place> = mutableMapOf(),
    @field:JsonIgnore var destination: Place? = null
    )
{

    // Custom step attached to the leg that does not come from the routing engine
    val customLastStep = legs.firstOrNull()?.customLastStep

    /**
     * Returns a flat list of steps from each of the legs in the route
     */
    val steps by lazy {
        // Steps keep leg order, so a step index spans legs; the custom last step of a leg is not
        // included here.
        this.legs.flatMap { it.steps }
    }

    /**
     * One location per step, built from each step's start, so locations[i] pairs with steps[i] and
     * the route end has no entry.
     */
    val locations: List<Location> by lazy {
        steps.map{ step ->
            // Compose a location for this step
            toLzLocation(step.startLocation, step.startInsidePlace, step.startInsideFloor)
        }
    }


    /**
     * Returns the accumulated property of the steps from stepFrom (inclusive) to
     * stepTo (exclusive), where stepFrom <= stepTo
     */
    private fun accumulatedPropertyBetween(
        stepFrom: Int = 0,
        stepTo: Int = steps.lastIndex + 1,
        transform: (RoutingStep) -> Double,
    ): Double {

        // Checks for preconditions
        require(stepFrom <= stepTo) {
            "stepFrom must be less or equal to stepTo"
        }
        // Because stepFrom must be a valid index, an empty route makes every call fail, even
        // metersFrom(0).
        require(stepFrom in steps.indices) {
            "stepFrom must be in the range ${steps.indices.first} to ${steps.lastIndex}"
        }
        // stepTo may equal steps.size, so that the sum can run to the end of the route.
        require(stepTo in 0..steps.size) {
            "stepTo must be in the range ${steps.indices.first} to ${steps.lastIndex + 1}"
        }

        // Half-open range: with step distances 10, 20 and 30, metersBetween(1, 3) gives 50 and
        // metersBetween(1, 1) gives 0.
        return steps.subList(stepFrom, stepTo).sumOf(transform)
    }

    /**
     * Gets the number of meters between the start of stepFrom and stepTo
     */
    fun metersBetween(stepFrom: Int, stepTo: Int) =
        accumulatedPropertyBetween(stepFrom, stepTo) { it.stepDistance.value }

    /**
     * Gets the number of meters between the start of stepFrom and the end of the route
     */
    fun metersFrom(stepFrom: Int) =
        metersBetween(stepFrom, steps.size)

    /**
     * Gets the number of seconds between the start of stepFrom and stepTo
     */
    fun secondsBetween(stepFrom: Int, stepTo: Int) =
        accumulatedPropertyBetween(stepFrom, stepTo) { it.stepDuration.value }

    /**
     * Gets the number of seconds between the start of stepFrom and the end of the route
     */
    fun secondsFrom(stepFrom: Int) =
        secondsBetween(stepFrom, steps.size)

    /**
     * Speeds are in m/s; 24 km/h divided by 3.6 gives about 6.66, and 3 km/h gives 0.83.
     */
    enum class TravelMode(
        /**
         * Estimated speed for the given travel mode, in m/s
         */
        val estimatedSpeed: Double ) {
        // Enum names are bound to the exact strings in the routing response.
        @JsonProperty("DRIVING")
        DRIVING(6.66), // Assuming 24 km/h

        @JsonProperty("BICYCLING")
        BICYCLING(3.0), // Assuming a speed of about 3 m/s

        @JsonProperty("TRANSIT")
        TRANSIT(6.66),  // Same as DRIVING

        @JsonProperty("WALKING")
        WALKING(0.83) // Assuming 3 km/h
    }
}

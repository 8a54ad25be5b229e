/*
 * Models one route leg from JSON: its steps, optional distance and duration totals, and an
 * optional extra last step.
 */
package com.soldelio.data.routing

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Leg of a Route
 */
data class RoutingLeg(
    @JsonProperty("steps") val steps: List<RoutingStep>,
    @JsonProperty("distance") val _distance: RoutingDistance? = null,
    @JsonProperty("duration") val _duration: RoutingDuration? = null,
    @JsonProperty("last_step") val customLastStep: RoutingStep? = null // Custom step added to
                                 // the end of the leg
) {
	/**
	 * Sums step distances when the JSON gave no total, recomputed on each read.
	 */
	val legDistance: RoutingDistance get() =
        _distance ?: RoutingDistance(steps.sumOf { it.stepDistance.value })

	/**
	 * Likewise sums step durations when the JSON gave no total duration.
	 */
	val legDuration: RoutingDuration get() =
        _duration ?: RoutingDuration(steps.sumOf { it.stepDuration.value })
}

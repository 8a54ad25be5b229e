/*
 * Tracks a route step and its distance, -1 until measured.
 */
package com.soldelio.data.routing

import android.location.Location

data class LocationBasedStep(
    val stepIndex: Int,
    val inside: Boolean,
    var distance: Float = -1f
) {

    fun setDistanceToCheckpoint(
        location: Location, checkpoints: List<Location>
    ) {
        // Targets checkpoint stepIndex+1; past the end it falls back, e.g. index 4 of 5 uses
        // checkpoint 3.
        distance = location.distanceTo(
            checkpoints[if (stepIndex + 1 < checkpoints.size) stepIndex + 1 else checkpoints.size - 2]
        )
    }
}

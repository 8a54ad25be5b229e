/*
 * Pairs a small and a large distance unit for each measurement system and picks which one to
 * display.
 */
package com.soldelio.lib

import com.soldelio.lib.DistanceUnit.FOOT
import com.soldelio.lib.DistanceUnit.KILOMETER
import com.soldelio.lib.DistanceUnit.METER
import com.soldelio.lib.DistanceUnit.MILE
import com.soldelio.lib.DistanceUnit.STEP

enum class UnitSystem(val smallUnit: DistanceUnit, val largeUnit: DistanceUnit) {
    METRIC(METER, KILOMETER),
    IMPERIAL(FOOT, MILE),
    STEPS(STEP, STEP);

    fun selectUnitForDistance(distance: Double): DistanceUnit {
        // Chooses the large unit only when the distance exceeds one large unit given in small
        // units; STEPS returns STEP either way.
        return if (largeUnit.convertTo(1.0, smallUnit) < distance) largeUnit else smallUnit
    }

    companion object {
        /**
         * Matching is exact; any other string gives METRIC.
         */
        fun fromString(unit: String) = when (unit) {
            "metric" -> METRIC
            "imperial" -> IMPERIAL
            "step" -> STEPS
            else -> METRIC
        }
    }
}

/*
 * Converts lengths between units by way of metres and gives each unit its full and abbreviated
 * name resources; for example, 2 KILOMETER to MILE gives 2 × 1000 / 1609.344 ≈ 1.243.
 */
package com.soldelio.lib

import androidx.annotation.StringRes
import com.soldelio.R

enum class DistanceUnit(
    private val meters: Double,
    @StringRes val stringRes: Int,
    @StringRes val abbrStringRes: Int
) {
    METER(1.0, R.string.unit_meters, R.string.unit_meters_abbr),
    KILOMETER(1000.0, R.string.unit_kilometers, R.string.unit_kilometers_abbr),
    FOOT(0.3048, R.string.unit_feet, R.string.unit_feet_abbr),
    MILE(1609.344, R.string.unit_miles, R.string.unit_miles_abbr),
    STEP(0.75, R.string.unit_steps, R.string.unit_steps_abbr);

    /**
     * Converts a value in this unit into the given unit.
     */
    fun convertTo(value: Double, unit: DistanceUnit): Double = value * meters / unit.meters
}

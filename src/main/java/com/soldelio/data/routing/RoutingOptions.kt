/*
 * Bundles travel mode, required accessibility types and unit system into one Serializable value.
 */
package com.soldelio.data.routing

import com.soldelio.lib.UnitSystem
import java.io.Serializable

data class RoutingOptions(
    val travelMode: Route.TravelMode,
    val requiredAccessibility: Set<AccessibilityType>,
    val unitSystem: UnitSystem
) : Serializable

/*
 * Lists the two accessibility needs: visual impairment and reduced mobility.
 */
package com.soldelio.data.routing

enum class AccessibilityType {
    ACCESSIBILITY_VISUAL_IMPAIRMENT,
    ACCESSIBILITY_REDUCED_MOBILITY;
}

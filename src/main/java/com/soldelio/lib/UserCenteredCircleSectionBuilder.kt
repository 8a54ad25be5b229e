/*
 * Builds a circular region centered on the user, with an inner radius and a deadzone wedge facing
 * away from the user's bearing, set through chained setters.
 */
package com.soldelio.lib

class UserCenteredCircleSectionBuilder : UserCenteredRegionBuilder() {
    /**
     * All settings default to zero.
     */
    private var deadzoneAperture: Double = 0.toDouble()
    private var radius: Double = 0.toDouble()
    private var innerRadius: Double = 0.toDouble()

    override fun build(): Region {
        // A null userLocation passes this check and then fails at the !! below.
        if (userLocation?.hasBearing() == false && deadzoneAperture != 0.0) {
            throw IllegalStateException("Location must have a bearing if the deadzone aperture is not zero")
        }
        // The deadzone points behind the user: bearing 90 gives 270, and bearing 270 gives 450 %
        // 360 = 90.
        return CircleSectionRegion.buildDeadzone(userLocation!!, radius, innerRadius,
                ((userLocation!!.bearing + 180) % 360).toDouble(), deadzoneAperture)
    }

    fun setDeadzoneAperture(deadzoneAperture: Double): UserCenteredCircleSectionBuilder {
        this.deadzoneAperture = deadzoneAperture
        return this
    }

    fun setInnerRadius(innerRadius: Double): UserCenteredCircleSectionBuilder {
        this.innerRadius = innerRadius
        return this
    }

    fun setRadius(radius: Double): UserCenteredCircleSectionBuilder {
        this.radius = radius
        return this
    }
}

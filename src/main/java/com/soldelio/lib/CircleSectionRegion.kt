package com.soldelio.lib

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil

class CircleSectionRegion(
    position: Location,
    radius: Double,
    innerRadius: Double,
    private val mStartAngle : Double,
    private val mEndAngle: Double
) : CircleRegion(position, radius) {
    /**
     * Points within innerRadius of the centre are excluded from the section.
     */
    private val innerDeadRegion = CircleRegion(position, innerRadius)
    private val intersectionWitnesses : List<LatLng>

    init {
        if (innerRadius > radius) throw IllegalArgumentException("innerRadius must be lower or equal than radius")
        if (mStartAngle < 0 || mStartAngle > 360) throw IllegalArgumentException("startAngle must be in the closed interval [0,360]")
        if (mEndAngle < 0 || mEndAngle > 360) throw IllegalArgumentException("endAngle must be in the closed interval [0,360]")

        // Five points spread evenly from start to end angle at mid radius. They are used to test
        // intersection with a polygon.
        val witnessCount = 5
        val navHelper = NavigationHelper()
        // With start 300 and end 60 the sweep wraps past 360, giving a step of 30, so the witnesses
        // run from 300 to 60 over the included arc. For start 0 and end 180 the step is 45.
        val angleRange = (if (mStartAngle >= mEndAngle) mEndAngle - mStartAngle + 360 else mEndAngle - mStartAngle)/(witnessCount -1)

        intersectionWitnesses = (0 until witnessCount).map {
            navHelper.getLocationAt(position, (mStartAngle + it*angleRange)%360, (innerRadius + radius)/2).toLatLng()
        }
    }

    override fun contains(location: Location): Boolean {

        // If its in the valid range, its bearing will be between the defined range
        val bearing = center.bearingTo(location).toDouble().let { if (it < 0) it + 360.0 else it }

        // If the innerRadius is 0, then we accept the center point
        if (innerDeadRegion.radius == 0.0 &&
            location.latitude == center.latitude &&
            location.longitude == center.longitude) return true

        // If inner radius contains the position, we dont consider it part of the region
        if (innerDeadRegion.contains(location)) return false

        // Example case (start -> end)
        //  index:   1   2   3   4   5   6   1   2   3   4   5   6
        //           ____________________        ____________________
        // hours:   5   6       9   10   11  0   1       4   5   6   7
        // angles:  .   .   .   .   .   .       .   .   .   .   .   .
        // start: > 1   2   3   4   5   6   7   8   9   10  11  12 <  end
        // end :    .   .   .   .   .   .   7   8   9   10  11  12   START
        //           ______________________      ______________________

        val result = if (mStartAngle >= mEndAngle) {
            // Case described above. Valid angles are not contiguous.
            super.contains(location) && (bearing >= mStartAngle || bearing <= mEndAngle)
        } else {
            // Bearings from bearingTo are in the range -180 to 180; the bearing above is moved
            // into 0 to 360 to match the angles here.
            super.contains(location) && (bearing >= mStartAngle && bearing <= mEndAngle)
        }

        return result
    }

    override fun intersects(polygon: List<LatLng>): Boolean {
        // Check if any witness point lies inside the polygon.
        return intersectionWitnesses.any { PolyUtil.containsLocation(it, polygon, true) }
    }

    companion object {
        /**
         * Builds a section centred on deadzoneBearing, running from bearing+aperture/2 to
         * bearing-aperture/2. The section is the complement of the aperture, that is the region
         * outside the dead zone. For bearing 90 and aperture 60, start is 120 and end is 60.
         */
        fun buildDeadzone(
            center: Location,
            radius: Double,
            innerRadius: Double,
            deadzoneBearing: Double,
            deadzoneAperture: Double
        ): CircleSectionRegion {

            if (deadzoneAperture < 0 || deadzoneAperture > 360)
                throw IllegalArgumentException("deadzoneAperture must be in the closed interval [0,360]")
            if (deadzoneBearing < 0 || deadzoneBearing > 360)
                throw IllegalArgumentException("deadzoneBearing must be in the closed interval [0,360]")

            var start = (deadzoneBearing + deadzoneAperture/2) % 360
            var end = (deadzoneBearing - deadzoneAperture/2) % 360

            // Kotlin's % keeps the sign of the dividend, so negative results are moved back into 0
            // to 360.
            if (start < 0) start += 360.0
            if (end < 0) end += 360.0

            return CircleSectionRegion(center, radius, innerRadius, start, end)
        }
    }
}

/*
 * Collects the geometry and formatting helpers used for navigation. Bearings become clock
 * positions, four-way sectors and compass points, each mapped to a string resource. Locations are
 * moved, predicted, projected onto lines and segments, and wrapped in bounding boxes, and
 * distances are converted to the user's unit system and formatted. getClockBearing feeds both
 * clock-based string methods, and getProjectionToLine feeds the segment projection and both
 * distance methods. The only shared state is the companion's lazily built NumberFormat, which
 * distanceToTuple reconfigures on every call while holding a lock on it.
 */
package com.soldelio.lib

import android.content.Context
import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.soldelio.R
import com.soldelio.data.GeoPoint
import com.soldelio.data.routing.LzLocation
import java.security.InvalidParameterException
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import com.google.maps.android.PolyUtil

/**
 * Instances hold no fields, so any instance behaves like any other; the compass creates one per
 * sensor event just to call toPositiveOnlyAngle.
 */
@Suppress("MemberVisibilityCanBePrivate", "unused")
class NavigationHelper {
    /**
     * Twelve clock-face positions relative to the user's heading, with 12 straight ahead and 6
     * directly behind; getClockBearing picks one from an angle.
     */
    enum class ClockBearing {
        CLOCK_1, CLOCK_2, CLOCK_3, CLOCK_4, CLOCK_5, CLOCK_6, CLOCK_7, CLOCK_8, CLOCK_9, CLOCK_10, CLOCK_11, CLOCK_12;

        /**
         * Yields just the hour number; the else branch can only be CLOCK_12, since every other
         * constant is matched above.
         */
        override fun toString(): String {
            return when (this) {
                CLOCK_1 -> "1"
                CLOCK_2 -> "2"
                CLOCK_3 -> "3"
                CLOCK_4 -> "4"
                CLOCK_5 -> "5"
                CLOCK_6 -> "6"
                CLOCK_7 -> "7"
                CLOCK_8 -> "8"
                CLOCK_9 -> "9"
                CLOCK_10 -> "10"
                CLOCK_11 -> "11"
                else -> "12"
            }
        }
    }

    /**
     * The four sectors getApproximateBearing chooses between; the widths of the front and back
     * sectors come from its cone parameters.
     */
    enum class ApproximateBearing {
        FRONT, BACK, LEFT, RIGHT
    }

    /**
     * Returns the clock position of the given bearing relative to the user's heading.
     *
     * @param userBearing The user's heading on the compass.
     * @param bearingTo The bearing to analyze.
     * @return The clock bearing, describing the bearing to the object using clock positions.
     */
    private fun getClockBearing(userBearing: Double, bearingTo: Double): ClockBearing {
        // Both bearings are truncated to whole degrees before subtracting; for inputs in 0..360
        // the sum lies in 0..719 and % 360 brings it into 0..359. Example: heading 350 and target
        // 20 give (20 - 350 + 360) % 360 = 30, which is one o'clock.
        val degreesOffHeading = ((bearingTo.toInt() - userBearing.toInt()) + 360) % 360
        // The 3, 6 and 9 o'clock sectors are 60 degrees wide and the others 15; 12 o'clock takes
        // the remaining 330..359 and 0..29 through the else branch, so any value outside 30..329
        // reads as straight ahead.
        return when (degreesOffHeading) {
            in 30..44 -> ClockBearing.CLOCK_1
            in 45..59 -> ClockBearing.CLOCK_2
            in 60..119 -> ClockBearing.CLOCK_3
            in 120..134 -> ClockBearing.CLOCK_4
            in 135..149 -> ClockBearing.CLOCK_5
            in 150..209 -> ClockBearing.CLOCK_6
            in 210..224 -> ClockBearing.CLOCK_7
            in 225..239 -> ClockBearing.CLOCK_8
            in 240..299 -> ClockBearing.CLOCK_9
            in 300..314 -> ClockBearing.CLOCK_10
            in 315..329 -> ClockBearing.CLOCK_11
            else -> ClockBearing.CLOCK_12
        }
    }

    /**
     * Converts with toLatLng and delegates to the Google-type overload below, so both use the same
     * box arithmetic.
     */
    fun buildBounds(center: Location, radius: Double): LatLngBounds {
        return buildBounds(center.toLatLng(), radius)
    }

    /**
     * Both polyline helpers only forward to PolyUtil, so encoding and then decoding returns the
     * points at the precision of the encoded polyline format.
     */
    fun decodePolyline(encodedPath: String): List<LatLng> {
        return PolyUtil.decode(encodedPath)
    }

    fun encodePolyline(latLngs: List<LatLng>): String {
        return PolyUtil.encode(latLngs)
    }

    /**
     * Unlike getClockBearing, this keeps fractional degrees and lets the caller size the front and
     * back sectors; all angles are in degrees.
     */
    fun getApproximateBearing(myBearing: Double,
                              bearingTo: Double,
                              frontCone: Double,
                              backCone: Double): ApproximateBearing {
        // A target bearing above 180 is shifted into the -180..180 form before the heading is
        // subtracted.
        var normalizedBearingTo = bearingTo
        if (bearingTo > 180) {
            normalizedBearingTo = bearingTo - 360
        }

        // The difference is wrapped once into -180..180. Example: heading 350 and target 10 give
        // 10 - 350 = -340, plus 360 = 20, so the target is 20 degrees to the right.
        var relativeBearing = normalizedBearingTo - myBearing
        if (relativeBearing > 180) {
            relativeBearing -= 360
        }
        if (relativeBearing < -180) {
            relativeBearing += 360
        }

        // The front sector spans frontCone centred on 0 and the back sector spans backCone centred
        // on 180. Example: frontCone 60 and backCone 90 give -30, 30, -135 and 135.
        val halfP = -frontCone / 2.0
        val halfF = frontCone / 2.0
        val halfL = -(180 - backCone / 2.0)
        val halfR = 180 - backCone / 2.0

        // Front is an open interval, so an angle exactly on plus or minus halfF counts as RIGHT or
        // LEFT, and the side sectors include their outer limits; only angles strictly beyond them
        // fall to BACK. With the numbers above, 100 is RIGHT, -30 is LEFT and 150 is BACK.
        return when {
            relativeBearing > halfP && relativeBearing < halfF -> ApproximateBearing.FRONT
            relativeBearing >= halfF && relativeBearing <= halfR -> ApproximateBearing.RIGHT
            relativeBearing <= halfP && relativeBearing >= halfL -> ApproximateBearing.LEFT
            else -> ApproximateBearing.BACK
        }
    }

    /**
     * Returns the relative position of the given bearing with respect to the user's heading.
     *
     * @param userBearing The user's heading on the compass.
     * @param bearingTo The bearing to analyze.
     * @return The resource ID of the relative position string, describing the bearing to the object using relative
     * positions as strings.
     */
    fun getApproximateBearingString(userBearing: Double, bearingTo: Double): Int {
        // Twelve clock sectors collapse into eight strings: 1 and 2 o'clock (30..59 degrees off
        // heading) share front-right, 4 and 5 share behind-right, and so on. The when is
        // exhaustive over the enum with no else, so a new clock value needs a branch here.
        return when (getClockBearing(userBearing, bearingTo)) {
            ClockBearing.CLOCK_12 -> R.string.relative_positions_in_front
            ClockBearing.CLOCK_1, ClockBearing.CLOCK_2 -> R.string.relative_positions_in_front_right
            ClockBearing.CLOCK_3 -> R.string.relative_positions_right
            ClockBearing.CLOCK_4, ClockBearing.CLOCK_5 -> R.string.relative_positions_behind_right
            ClockBearing.CLOCK_6 -> R.string.relative_positions_behind
            ClockBearing.CLOCK_7, ClockBearing.CLOCK_8 -> R.string.relative_positions_behind_left
            ClockBearing.CLOCK_9 -> R.string.relative_positions_left
            ClockBearing.CLOCK_10, ClockBearing.CLOCK_11 -> R.string.relative_positions_in_front_left
        }
    }

    /**
     * Eight 45-degree sectors are centred on the compass points. Branches are tried in order, so a
     * shared boundary goes to the earlier branch: 22.5 is north, 67.5 northeast, 157.5 southeast
     * and 202.5 southwest. Only NaN reaches the undefined string, and normalizing an infinite
     * bearing also produces NaN.
     */
    fun getCardinalDirection(bearing: Double): Int {
        val normalizedBearing = toPositiveOnlyAngle(bearing)
        return when {
            (337.5 <= normalizedBearing && normalizedBearing <= 360) || (0 <= normalizedBearing && normalizedBearing <= 22.5) -> R.string.direction_north
            (22.5 <= normalizedBearing && normalizedBearing <= 67.5) -> R.string.direction_northeast
            (292.5 <= normalizedBearing && normalizedBearing <= 337.5) -> R.string.direction_northwest
            (67.5 <= normalizedBearing && normalizedBearing <= 112.5) -> R.string.direction_east
            (247.5 <= normalizedBearing && normalizedBearing <= 292.5) -> R.string.direction_west
            (112.5 <= normalizedBearing && normalizedBearing <= 157.5) -> R.string.direction_southeast
            (202.5 <= normalizedBearing && normalizedBearing <= 247.5) -> R.string.direction_southwest
            (157.5 <= normalizedBearing && normalizedBearing <= 202.5) -> R.string.direction_south
            else -> R.string.direction_undefined
        }
    }

    /**
     * Gives the hour as digits, for example 3 when the target is 60 to 119 degrees to the right of
     * the heading.
     */
    fun getClockBearingString(userBearing: Double, bearingTo: Double): String {
        return getClockBearing(userBearing, bearingTo).toString()
    }

    /**
     * Uses a flat approximation: the distance is split into north and east metres, and each part
     * is turned into degrees through EARTH_RADIUS. Example: at the equator, bearing 90 and 1000 m
     * add about 0.00898 degrees of longitude and leave latitude practically unchanged. The copy
     * keeps every other field of the input.
     */
    fun getLocationAt(location: Location, bearing: Double, distance: Double): Location {
        var lat = location.latitude
        var lon = location.longitude
        val newLoc = Location(location)
        val headingInRad = Math.toRadians(bearing)

        val north = cos(headingInRad) * distance
        val east = sin(headingInRad) * distance

        lat += Math.toDegrees(north / EARTH_RADIUS)
        // The longitude scale uses the starting latitude.
        lon += Math.toDegrees(east / (EARTH_RADIUS * cos(Math.toRadians(location.latitude))))
        newLoc.latitude = lat
        newLoc.longitude = lon
        return newLoc
    }

    /**
     * Dead reckoning: speed in metres per second times the elapsed seconds. Example: 1.2 m/s over
     * 5000 ms gives 6 m along the fix's bearing. Without a bearing, the copy stays where the fix
     * was, whatever the speed.
     */
    fun getLocationPrediction(location: Location, millis: Long): Location {
        val distance = (location.speed * millis / 1000).toDouble()
        return if (location.hasBearing()) {
            getLocationAt(location, location.bearing.toDouble(), distance)
        } else {
            Location(location)
        }
    }

    /**
     * Projects [point] onto the line through [start] and [end], treating latitude and longitude as planar
     * coordinates.
     */
    fun getProjectionToLine(start: Location, end: Location, point: Location): Location {
        // This is the squared length in degrees, not metres; when start equals end it is zero, and
        // the division below then yields NaN coordinates.
        val lineLength = (end.latitude - start.latitude) * (end.latitude - start.latitude) + (end.longitude - start.longitude) * (end.longitude - start.longitude)

        // t is the position along the line: 0 at start, 1 at end, and below 0 or above 1 beyond
        // the ends. Example: start (0, 0), end (0, 2) and point (1, 1) give t = 2 / 4 = 0.5 and
        // the projection (0, 1).
        val t = ((point.latitude - start.latitude) * (end.latitude - start.latitude) + (point.longitude - start.longitude) * (end.longitude - start.longitude)) / lineLength

        val projectionLat = start.latitude + t * (end.latitude - start.latitude)
        val projectionLng = start.longitude + t * (end.longitude - start.longitude)

        // The result carries only latitude and longitude; its provider is empty, and time,
        // accuracy and the other fields keep the defaults of a new Location.
        val projection = Location("")
        projection.longitude = projectionLng
        projection.latitude = projectionLat

        return projection
    }

    /**
     * A projection past one end lies farther than the segment length from the opposite end, and in
     * that case the nearer endpoint is returned. Example: a 100 m segment with the projection 130
     * m from start and 30 m from end yields end. The distances here are metres from distanceTo,
     * although the projection itself was found in planar degrees.
     */
    fun getProjectionToSegment(start: Location, end: Location, point: Location): Location {
        val projection = getProjectionToLine(start, end, point)
        val lineLength = start.distanceTo(end)
        val distanceFromStart = start.distanceTo(projection)
        val distanceFromEnd = end.distanceTo(projection)

        return when {
            distanceFromStart > lineLength || distanceFromEnd > lineLength -> {
                if (distanceFromStart < distanceFromEnd) start else end
            }
            else -> projection
        }
    }

    /**
     * The result is in metres from Location.distanceTo, widened from Float.
     */
    fun distanceFromPointToLine(start: Location, end: Location, point: Location): Double {
        return getProjectionToLine(start, end, point).distanceTo(point).toDouble()
    }

    fun distanceFromPointToSegment(start: Location, end: Location, point: Location): Double {
        return getProjectionToSegment(start, end, point).distanceTo(point).toDouble()
    }

    /**
     * Converts the metre input to the system's small unit and lets the system choose the display
     * unit from that magnitude. The value is then converted into that unit and rounded to one
     * decimal before formatting. The number and the unit name are returned as separate strings.
     */
    fun distanceToTuple(context: Context, originalDistance: Double, abbreviatedUnit: Boolean): Pair<String, String> {
        val prefs = LzPreferences(context)
        val unitSys = getUnitSystem(prefs.getMeasurementSystem())
        val distSmallUnit = DistanceUnit.METER.convertTo(originalDistance, unitSys.smallUnit)
        val selectedUnit = unitSys.selectUnitForDistance(distSmallUnit)
        val distDefaultUnit = unitSys.smallUnit.convertTo(distSmallUnit, selectedUnit)

        val distance = round(distDefaultUnit, 1)
        val unit = context.getString(if (abbreviatedUnit) selectedUnit.abbrStringRes else selectedUnit.stringRes)

        // The shared formatter is mutated here, so the fraction digits set by one call stay in
        // place until the next call sets them again; the announcer thread and the main thread
        // both format distances, so each call holds the formatter while it sets and uses it.
        val format = numberFormat
        synchronized(format) {
            // One fraction digit is shown only for the large unit outside the step system;
            // otherwise the rounded value prints as a whole number, so 12.3 shows as 12.
            format.maximumFractionDigits = if (selectedUnit == unitSys.largeUnit && unitSys != UnitSystem.STEPS) 1 else 0
            return Pair(format.format(distance), unit)
        }
    }

    /**
     * Fills the distance_and_unit resource with the number first and the unit second, formatting
     * in the device's default locale.
     */
    fun distanceToString(context: Context, originalDistance: Double, abbreviatedUnit: Boolean): String {
        val (distance, unit) = distanceToTuple(context, originalDistance, abbreviatedUnit)
        return String.format(Locale.getDefault(), context.getString(R.string.distance_and_unit), distance, unit)
    }

    /**
     * Maps the stored measurement-system preference. Any other string throws
     * InvalidParameterException instead of falling back to a default.
     */
    fun getUnitSystem(measurementSystem: String): UnitSystem {
        return when (measurementSystem) {
            "metric" -> UnitSystem.METRIC
            "imperial" -> UnitSystem.IMPERIAL
            "step" -> UnitSystem.STEPS
            else -> throw InvalidParameterException("$measurementSystem is not a valid measurement system.")
        }
    }

    /**
     * All three checks must pass, and they run left to right: a fix with accuracy of 20 m or worse
     * returns false without consulting the GeoPoint.
     */
    fun isSignificantlyClose(userLocation: Location, geoPoint: GeoPoint): Boolean {
        return userLocation.accuracy < MAXIMUM_SIGNIFICANTLY_CLOSE_ACCURACY && geoPoint.getDistance(userLocation) == 0.0 && geoPoint.reachableFrom(userLocation)
    }

    /**
     * Both bearings are normalized first, so the result is in 0..180. Example: 350 and 10 differ
     * by 340, which folds to 20; -90 and 90 give 180.
     */
    fun smallestAngleBetweenBearings(a1: Double, a2: Double): Double {
        val diff = abs(toPositiveOnlyAngle(a1) - toPositiveOnlyAngle(a2))
        return if (diff <= 180) {
            diff
        } else {
            360 - diff
        }
    }

    /**
     * Using floor instead of truncation keeps negative angles correct: -30 gives -30 - 360 * (-1)
     * = 330, and 720 gives 0, so results fall in 0 up to but not including 360.
     */
    fun toPositiveOnlyAngle(angle: Double): Double {
        return angle - 360 * floor(angle / 360.0)
    }

    /**
     * Elapsed time runs from the previous fix to the current wall clock, not to the new fix's own
     * time. Under 0.1 s no speed is computed, and only a new accuracy below 1.5 is accepted; this
     * includes a negative difference when the previous time is ahead of the clock. Otherwise the
     * distance per second must not exceed 1.5.
     */
    fun withinSpeedLimit(previousLocation: LzLocation, newLocation: LzLocation): Boolean {
        val distance = previousLocation.distanceTo(newLocation)
        val time = (System.currentTimeMillis() - previousLocation.time) / 1000.0

        if (time < 0.1) {
            return newLocation.accuracy < 1.5
        }

        return (distance / time) <= 1.5
    }

    /**
     * lowerBound is latitude times pi, and dividing by 180 inside cos completes the conversion
     * from degrees to radians. The latitude half-height is asin(radius / R) in degrees, and the
     * longitude half-width is widened by 1 / cos(latitude). Example: radius 1000 at the equator
     * gives about 0.00898 degrees each way. If an asin argument exceeds 1, as with very large
     * radii or latitudes near the poles, the deltas are NaN.
     */
    fun buildBounds(center: LatLng, radius: Double): LatLngBounds {
        val lowerBound = center.latitude * Math.PI
        val deltaLon = asin(radius / (EARTH_RADIUS * cos(lowerBound / 180))) * 180 / Math.PI
        val deltaLat = asin(radius / EARTH_RADIUS) * 180 / Math.PI

        return LatLngBounds.builder()
                .include(LatLng(center.latitude + deltaLat, center.longitude + deltaLon))
                .include(LatLng(center.latitude - deltaLat, center.longitude - deltaLon))
                .build()
    }

    /**
     * Uses the same arithmetic as the Google overload but produces Mapbox types; a change to one
     * box calculation belongs in both.
     */
    fun buildBounds(center: com.mapbox.mapboxsdk.geometry.LatLng, radius: Double):
            com.mapbox.mapboxsdk.geometry.LatLngBounds {
        val lowerBound = center.latitude * Math.PI
        val deltaLon =
            asin(radius / (EARTH_RADIUS * cos(lowerBound / 180))) * 180 / Math.PI
        val deltaLat = asin(radius / EARTH_RADIUS) * 180 / Math.PI
        return com.mapbox.mapboxsdk.geometry.LatLngBounds.Builder()
                .include(com.mapbox.mapboxsdk.geometry.LatLng(center.latitude + deltaLat, center.longitude + deltaLon))
                .include(com.mapbox.mapboxsdk.geometry.LatLng(center.latitude - deltaLat, center.longitude - deltaLon))
                .build()
    }

    companion object {
        /**
         * Backing field filled on the first read of numberFormat; assigning it replaces the
         * formatter that every later call uses.
         */
        var _nformat: NumberFormat? = null
        /**
         * Compared against Location.accuracy, which is in metres.
         */
        private const val MAXIMUM_SIGNIFICANTLY_CLOSE_ACCURACY = 20

        /**
         * Radius in metres that getLocationAt and both bounds calculations use to turn metres into
         * angles.
         */
        const val EARTH_RADIUS = 6378000.0

        /**
         * Scales by 10 to the power of precision, rounds with Math.round and scales back. Example:
         * 3.456 at precision 1 becomes round(34.56) = 35, then 3.5; halves round upward.
         */
        private fun round(value: Double, precision: Int): Double {
            val i = 10.0.pow(precision.toDouble()).toInt().toDouble()
            return Math.round(value * i) / i
        }

        /**
         * Returns the fraction of the contained circle's area that lies inside the containing circle.
         */
        fun circleContainedRatio(containedRadius: Double, containingRadius: Double, distance: Double): Double {
            if (distance > containedRadius + containingRadius) {
                // Circles are disjoint
                return 0.0
            }

            if (containingRadius == 0.0) {
                // Empty circle
                return 0.0
            }

            // Example: a contained radius of 2 inside a containing radius of 1 gives (1/2)^2 =
            // 0.25, while 1 inside 2 gives 1.
            if (distance == 0.0) {
                // Concentric
                return if (containedRadius == 0.0) {
                    0.0
                } else {
                    val r = min(containingRadius, containedRadius) / containedRadius
                    r * r
                }
            }

            val b = min(containedRadius, containingRadius)
            val B = max(containedRadius, containingRadius)

            // The smaller circle lies wholly inside the larger one. If the contained circle is the
            // smaller, the ratio is 1; otherwise it is (containing / contained)^2. Example: radii
            // 10 and 4 at distance 3 give 0.16.
            if (distance + b < B) {
                // One circle encloses the other. So, the area of the smaller circle is the area
                // of intersection
                val r = b / containedRadius
                return r * r
            }

            // Area of the lens where the circles overlap: two circular-segment terms minus the
            // triangle term. Example: two unit circles 1 apart give 2.094 - 0.866 = 1.228, a ratio
            // of about 0.391.
            val area = b * b * acos((distance * distance + b * b - B * B) / (2 * distance * b)) + B * B * acos(
                    (distance * distance + B * B - b * b) / (2 * distance * B)
            ) - .5 * sqrt(
                    (-distance + b + B) * (distance + b - B) * (distance - b + B) * (distance + b + B)
            )
            return area / (PI * containedRadius * containedRadius)
        }

        /**
         * Created once with the default locale on first read and reused afterwards, so a later
         * change of the default locale does not reach it.
         */
        val numberFormat: NumberFormat
            get() {
                if (_nformat == null) {
                    _nformat = NumberFormat.getInstance(Locale.getDefault())
                }
                return _nformat!!
            }
    }

}

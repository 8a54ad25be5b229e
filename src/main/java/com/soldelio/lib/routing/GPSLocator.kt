/*
 * Tracks a user's progress along a route by matching each location from the injected stream
 * against a list of checkpoints and the decoded polylines of the routing steps, and publishes each
 * outcome as a GPSLocatorResult. config stores checkpoints, steps, target and calibration settings
 * and pushes WAITING_FOR_LOCATION, then start subscribes to the stream so that every location runs
 * through onLocation. onLocation tries, in order, arrival at the target, a nearby checkpoint
 * sequence, deviation from the current step or from the whole path, and finally keeping the
 * current step. startCalibrating can pause this matching while compass angles are compared with
 * the first step's heading, and stopCalibrating resumes it.
 */
package com.soldelio.lib.routing

import android.content.Context
import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import com.soldelio.data.place.Place
import com.soldelio.data.routing.CalibrationResult
import com.soldelio.data.routing.LocationBasedStep
import com.soldelio.data.routing.LzLocation
import com.soldelio.data.routing.RoutingStep
import com.soldelio.lib.CompassDevice
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.NavigationHelper
import com.soldelio.lib.ascendingConsecutiveSequencesBy
import com.soldelio.lib.distanceTo
import com.soldelio.lib.toLatLng
import com.soldelio.lib.exploration.compass.CompassHelper
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.ReplaySubject
import io.reactivex.rxjava3.subjects.Subject
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * The stream is only subscribed between start and stop, and config should be called first so that
 * checkpoints and steps are in place before locations arrive.
 */
class GPSLocator(private val locationStream: Observable<Location>) : Locator {

    /**
     * The states published to subscribers: waiting after a reconfiguration, off the route, matched
     * to a step, or a compass calibration reading.
     */
    sealed class GPSLocatorResult {
        object WAITING_FOR_LOCATION : GPSLocatorResult()

        object OUT_OF_ROUTE : GPSLocatorResult()

        data class ON_ROUTE(val locationBasedStep: LocationBasedStep) : GPSLocatorResult()

        data class CALIBRATION(val calibrationResult: CalibrationResult) : GPSLocatorResult()
    }

    /**
     * Becomes true after the first processed location, so arrival at the target can only be
     * reported from the second processed location onward.
     */
    private var firstEmittedStep = false
    /**
     * The step most recently published as ON_ROUTE by the matching branches; the arrival branch
     * does not update it, and setCheckPoints clears it to null.
     */
    private var lastEmittedStep: LocationBasedStep? = null

    companion object {
        const val DEFAULT_TOLERANCE = 20.0
    }

    /**
     * Holds only the latest result, so a subscriber that joins late immediately receives the
     * current state.
     */
    private val gpsLocatorResultSubject: Subject<GPSLocatorResult> =
        ReplaySubject.createWithSize(1 /*replays only the latest result*/)
    /**
     * ON_ROUTE and CALIBRATION are data classes, so consecutive results whose payloads compare
     * equal are delivered only once.
     */
    override val gpsLocatorResultObservable: Observable<GPSLocatorResult> = gpsLocatorResultSubject.distinctUntilChanged()

    /**
     * Distance margin used by every proximity test below: checkpoint matching, polyline tests,
     * arrival, the starting area and the nearest-step search.
     */
    override var tolerance: Double = DEFAULT_TOLERANCE

    var progressUpdateThreshold: Double = 0.0

    private var locationDisposable: Disposable? = null
    private var anglesDisposable: Disposable? = null

    private var hasCompassCalibration = false
    /**
     * Largest heading difference, in degrees, that checkCalibration still reports as CALIBRATED.
     */
    var calibrationThresholdInDegrees = 0.0

    /**
     * While true, onLocation only records the latest location and returns before any matching or
     * publishing.
     */
    private var calibrating = false

    var startingLocation: LzLocation? = null
    var targetPlace: Place? = null
    var routingSteps: List<RoutingStep>? = null

    private var checkPoints: List<Location> = listOf()
    private var lastLocation: Location? = null

    private var compassDevice: CompassDevice? = null

    /**
     * Reference distance for the hysteresis in isOutOfRouteAtStep; isOutOfCurrentPath resets it to
     * Double.MAX_VALUE so the next check simply records the new distance.
     */
    var cachedDistanceToStepMts: Double = 0.0

    /**
     * Recomputed on each access, so it always reflects the current checkpoint list.
     */
    private val indexedCheckpoints: Iterable<IndexedValue<Location>>
        get() = checkPoints.withIndex()

    /**
     * Inside means closer to the first checkpoint than the starting location is, plus tolerance;
     * with the start 30 m from checkpoint 0 and tolerance 20, any location under 50 m from it
     * counts. With no checkpoints this is always false.
     */
    private fun isInsideStartingRouteArea(startingLocation: Location, location: Location) =
        checkPoints.isNotEmpty() && startingLocation.distanceTo(checkPoints[0]) + tolerance > location.distanceTo(
            checkPoints[0]
        )

    /**
     * Concatenates the polylines of all steps on the location's floor into one geodesic path and
     * tests it against tolerance; a location that is not an LzLocation, or has no floor, is tested
     * against every step.
     */
    private fun isOutOfCompletePath(location: Location): Boolean {
        val pathPoints = mutableListOf<LatLng>()
        for (routingStep in routingSteps.orEmpty()) {
            /**
             * We only need to check those steps that share the same floor
             */
            if (location is LzLocation && location.floor != null && location.floor != routingStep.startInsideFloor && location.floor != routingStep.endInsideFloor) continue

            val tmpPolyline = PolyUtil.decode(routingStep.polyline.points)
            pathPoints.addAll(tmpPolyline)
        }
        return !PolyUtil.isLocationOnPath(location.toLatLng(), pathPoints, true, tolerance)
    }

    /**
     * Hysteresis against the step's nearest segment: with cached 5 and tolerance 20, a distance of
     * 26 reports out and caches 26, then 30 is not out since it stays within 46, and 3 silently
     * lowers the cache to 3. A missing step or a polyline with fewer than two points reports on
     * route.
     */
    private fun isOutOfRouteAtStep(location: Location, index: Int): Boolean {
        var outOfRoute = false
        val routingStep = routingSteps?.getOrNull(index) ?: return outOfRoute
        val pathPoints = mutableListOf<LatLng>()
        pathPoints.addAll(PolyUtil.decode(routingStep.polyline.points).orEmpty())
        if (pathPoints.size <= 1) {
            return outOfRoute
        }
        // Shortest distance from the location to any consecutive pair of polyline points.
        val distanceToNearestSegment = (0..(pathPoints.size - 2)).map { pointIndex ->
            PolyUtil.distanceToLine(
                LatLng(location.latitude, location.longitude), pathPoints[pointIndex], pathPoints[pointIndex + 1]
            )
        }.minOrNull() ?: return outOfRoute
        if (distanceToNearestSegment > cachedDistanceToStepMts + tolerance) {
            cachedDistanceToStepMts = distanceToNearestSegment
            outOfRoute = true
        } else if (distanceToNearestSegment < cachedDistanceToStepMts - tolerance) {
            cachedDistanceToStepMts = distanceToNearestSegment
        }
        return outOfRoute
    }

    /**
     * Picks the step whose polyline is closest, accepting only distances below tolerance; strict
     * comparison keeps the earlier index on ties, and null means no step qualifies.
     */
    private fun nearestStepIndex(location: Location): Int? {
        var bestMatch: Int? = null
        var bestDistance = Double.MAX_VALUE
        routingSteps?.forEachIndexed { routingStepIndex, routingStep ->
            val pathPoints = mutableListOf<LatLng>()
            val routingStepFloor = routingStep.startInsideFloor
            pathPoints.addAll(PolyUtil.decode(routingStep.polyline.points).orEmpty())
            if (pathPoints.size <= 1) {
                return@forEachIndexed //continue
            }
            (0..(pathPoints.size - 2)).map { pointIndex ->
                PolyUtil.distanceToLine(
                    LatLng(location.latitude, location.longitude), pathPoints[pointIndex], pathPoints[pointIndex + 1]
                )
            }.minOrNull()?.let { distanceToNearestSegment ->
                var result = distanceToNearestSegment
                // A step on another floor gets 10 m added, so a same-floor step wins unless the
                // other-floor step is more than 10 m closer; a location without a floor is
                // penalised unless the step's floor is also null.
                if ((location as? LzLocation)?.floor != routingStepFloor) {
                    result += 10.0
                }
                if (result < tolerance && result < bestDistance) {
                    bestMatch = routingStepIndex
                    bestDistance = result
                }
            }
        }
        return bestMatch
    }

    /**
     * Before any step or at step 0 with a known start, only the starting-area test decides.
     * Otherwise step 0 uses the hysteresis check, and having no checkpoints, no current step or an
     * index past the checkpoints resets the cache and reports on route.
     */
    private fun isOutOfCurrentPath(location: Location): Boolean {
        val currentStepIndex = lastEmittedStep?.stepIndex
        val startingLocation = startingLocation
        if (currentStepIndex == null || currentStepIndex == 0) {
            startingLocation?.let {
                return !isInsideStartingRouteArea(startingLocation, location)
            }
        }
        if (checkPoints.isEmpty() || currentStepIndex == null || currentStepIndex >= checkPoints.size || currentStepIndex == 0) {
            return if (currentStepIndex != null && currentStepIndex == 0) {
                isOutOfRouteAtStep(location, currentStepIndex)
            } else {
                cachedDistanceToStepMts = Double.MAX_VALUE
                false
            }
        }
        val currentCheckpoint = checkPoints[currentStepIndex]
        val lastCheckpoint = checkPoints.last()

        val pathPoints = mutableListOf<LatLng>()
        routingSteps?.getOrNull(currentStepIndex)?.let { routingStep ->
            pathPoints.addAll(PolyUtil.decode(routingStep.polyline.points).orEmpty())
        }
        // If no step exists at this index the path stays empty and the result depends on how
        // PolyUtil treats an empty path.
        val isOut = !PolyUtil.isLocationOnPath(
            location.toLatLng(),
            pathPoints,
            true,
            tolerance
        )

        // With a next checkpoint, the user is also out when farther from it than the current
        // checkpoint is by over 50 m; for example, with checkpoints 40 m apart, standing 95 m from
        // the next one counts as out.
        if (currentStepIndex < (checkPoints.size - 1) && checkPoints.size > 1) {
            val nextCheck: Location = checkPoints[(currentStepIndex + 1)]
            val distanceBetweenNextAndLocation = nextCheck.distanceTo(location)
            val distanceBetweenNextAndCurrent = currentCheckpoint.distanceTo(nextCheck)
            if (distanceBetweenNextAndLocation > distanceBetweenNextAndCurrent + 50 || isOut) {
                return true
            }
        } else if (isOut) {
            return true
        }
        // A floor different from the current checkpoint's counts as out, unless the user is within
        // 5 m of the last checkpoint and on its floor.
        if (currentCheckpoint is LzLocation && location is LzLocation && location.floor != null && currentCheckpoint.floor != null && location.floor != currentCheckpoint.floor) {
            if (lastCheckpoint is LzLocation && lastCheckpoint.distanceTo(location) <= 5
                && location.floor == lastCheckpoint.floor
            ) {
                // to avoid issues when there are few meters between levels
            } else {
                return true
            }
        }
        return false
    }

    /**
     * Compares the compass angle with the bearing from the step's start toward its second polyline
     * point, or its end location if there is none, and yields Right when the turn is clockwise and
     * Left otherwise.
     */
    private fun checkCalibration(
        currentRawAngle: Double, startingStep: RoutingStep, routingSteps: List<RoutingStep>
    ): CalibrationResult {

        val navigationHelper = NavigationHelper()

        if (userIgnoresCalibration(startingStep, routingSteps)) {
            return CalibrationResult.CALIBRATED(currentRawAngle)
        }

        val pathToAim: LatLng = navigationHelper.decodePolyline(startingStep.polyline.points)
            .getOrNull(1) // let's give it a try to the first knot
            ?: startingStep.endLocation // let's give it a try to the end knot

        val (differenceDegrees, isClockwise) = CompassHelper.getDifference(
            startingStep.startLocation.latitude,
            startingStep.startLocation.longitude,
            pathToAim.latitude,
            pathToAim.longitude,
            currentRawAngle
        )

        // CompassHelper.getDifference returns an untyped pair, so both parts are cast; a
        // difference equal to the threshold still counts as calibrated.
        return if ((differenceDegrees as Double) <= calibrationThresholdInDegrees) {
            CalibrationResult.CALIBRATED(currentRawAngle)
        } else if (isClockwise as Boolean) {
            CalibrationResult.UNCALIBRATED(
                differenceDegrees, CalibrationResult.Direction.Right, currentRawAngle
            )
        } else {
            CalibrationResult.UNCALIBRATED(
                differenceDegrees, CalibrationResult.Direction.Left, currentRawAngle
            )
        }
    }

    /**
     * Skips calibration when the latest location is already near a step after the first, or lies
     * on the starting step's path but more than tolerance away from its start; without any
     * location yet it returns false.
     */
    private fun userIgnoresCalibration(
        startingStep: RoutingStep,
        routingSteps: List<RoutingStep>
    ): Boolean {

        lastLocation?.let { lastLocation ->

            // the user is already near a later step
            val bestMatch = nearestStepIndex(lastLocation)
            if (bestMatch != null && bestMatch > 0) {
                return true
            }

            val allLatLonOfStartingStep: MutableList<LatLng>? =
                PolyUtil.decode(startingStep.polyline.points)

            if (PolyUtil.isLocationOnPath(
                    lastLocation.toLatLng(),
                    allLatLonOfStartingStep,
                    true,
                    tolerance
                )
            ) { // the last location is on the path of the starting step

                val startingLatLng = Location("").apply {
                    latitude = startingStep.startLocation.latitude
                    longitude = startingStep.startLocation.longitude
                }

                // Let me check for distanceMts in between start location and start of the step
                // (in case the user starts walking from the start of the route but behind, for example)
                val distanceMts = lastLocation.distanceTo(startingLatLng)

                return distanceMts > tolerance
            }
        }
        return false
    }

    /**
     * The location is stored before the calibration check so that userIgnoresCalibration always
     * sees the newest fix.
     */
    private fun onLocation(lastLocation: Location) {
        this.lastLocation = lastLocation
        val currentStep = lastEmittedStep

        if (calibrating) return

        /**
         * To prioritize locations that are close to the current step index
         */
        val currentIndex = currentStep?.stepIndex ?: 0
        // Sequences are ranked first by how close their nearest index is to the current step, then
        // by how close their nearest checkpoint is; with current step 4, the sequences [0, 1] and
        // [5, 6] have gaps 3 and 1, so [5, 6] wins.
        val sequenceComparator = compareBy<List<IndexedValue<Location>>>({
            it.minOfOrNull { i -> abs(i.index - currentIndex) } ?: 1000
        }, {
            it.minOfOrNull { i -> i.value.distanceTo(lastLocation) }
        })

        /**
         * Filtered Checkpoints
         *
         * Those that are in the same floor and inside a tolerance distance.
         * Then grouped in consecutive sequences, like [0, 1, 2, 5, 6, 8] -> [[0, 1, 2], [5, 6], [8]]
         * The order of the sequences is crucial and and it must be consecutive in its indexes
         * Only the best sequence must remain, we sort it by prioritizing those with nearest
         * indexes in relation to the current step
         */
        val filteredCheckpoints = ascendingConsecutiveSequencesBy(indexedCheckpoints.filter {
            // Only checkpoints on the same floor and closer than tolerance take part.
            SoldelioUtils.areInSameFloor(lastLocation, it.value) && lastLocation.distanceTo(it.value) < tolerance
        }.sortedBy { it.index }) {
            it.index
        }.minWithOrNull(sequenceComparator).orEmpty()
            .asSequence().sortedBy { it.value.distanceTo(lastLocation) }
            .firstOrNull() // nearest checkpoint of the best sequence

        // An empty or null routingSteps gives Float.MAX_VALUE below.
        val lastStep = routingSteps?.lastOrNull()

        val distanceMts = lastStep?.endLocation?.let { endLocation ->
            distanceTo(endLocation, lastLocation.toLatLng())
        } ?: Float.MAX_VALUE

        // we check if it's reachable for the last step
        val isTargetPlaceReached = targetPlace?.reachableFrom(
            lastLocation
        ) == true && distanceMts < tolerance && firstEmittedStep

        firstEmittedStep = true

        // Reached only while not calibrating, and ends any compass angle subscription that is
        // still active.
        anglesDisposable?.dispose()

        // Arrival publishes the last checkpoint's index without changing lastEmittedStep; with no
        // checkpoints nothing is published.
        if (isTargetPlaceReached) {
            indexedCheckpoints.lastOrNull()?.let {
                gpsLocatorResultSubject.onNext(
                    GPSLocatorResult.ON_ROUTE(LocationBasedStep(it.index,
                    true)))
            }
        } else if (filteredCheckpoints != null) {
            val result = LocationBasedStep(filteredCheckpoints.index, true).apply {
                setDistanceToCheckpoint(lastLocation, checkPoints)
            }
            lastEmittedStep = result
            gpsLocatorResultSubject.onNext(GPSLocatorResult.ON_ROUTE(result))
        } else if (isOutOfCurrentPath(lastLocation)) {
            if (isOutOfCompletePath(lastLocation)) {
                gpsLocatorResultSubject.onNext(GPSLocatorResult.OUT_OF_ROUTE)
            } else {
                /**
                 * We reset
                 */
                nearestStepIndex(lastLocation) ?.let {
                    val result = LocationBasedStep(it, true).apply {
                        setDistanceToCheckpoint(lastLocation, checkPoints)
                    }
                    lastEmittedStep = result
                    gpsLocatorResultSubject.onNext(GPSLocatorResult.ON_ROUTE(result))
                }
            }
        } else if (currentStep != null) {
            val currentCheckpoint = checkPoints[currentStep.stepIndex]
            val distance = lastLocation.distanceTo(currentCheckpoint)
            // distance from the user to the segment between the current and the next checkpoint
            val distanceToSegment: Float =
                if (currentStep.stepIndex < (checkPoints.size - 1)) { // Kalkulationsformel für den Abstand: You have two points that form a side
                    val currentLocation: Location = checkPoints[currentStep.stepIndex]
                    val nextLocation: Location = checkPoints[currentStep.stepIndex + 1]
                    val a = currentLocation.distanceTo(nextLocation) // A / a
                    val b = nextLocation.distanceTo(lastLocation) // B / b
                    val c = lastLocation.distanceTo(currentLocation) // C / c
                    // Heron's formula: s is the semi-perimeter and calc the triangle area, so 2 *
                    // area / a is the height over side a (current to next checkpoint). Example:
                    // sides a=5, b=4, c=3 give s=6, area 6, height 2.4.
                    val s = (a + b + c) / 2 // s of triangle (for formula)
                    // Example: sides a=5, b=4, c=3 give s=6 and an area of 6.
                    val calc = sqrt(s * (s - a) * (s - b) * (s - c)) // Calc for distance
                    2 * calc / a
                } else  tolerance.toFloat() + 1

            // The index is fixed when the user is near the checkpoint, near the segment to the
            // next one, or still on the first step.
            val fixedIndex = distance <= tolerance || currentStep.stepIndex == 0 || distanceToSegment <= tolerance
            val result = LocationBasedStep(currentStep.stepIndex, fixedIndex).apply {
                setDistanceToCheckpoint(lastLocation, checkPoints)
            }
            lastEmittedStep = result
            gpsLocatorResultSubject.onNext(GPSLocatorResult.ON_ROUTE(result))
        } else {
            // With no step matched yet and nothing else applying, progress starts at step 0.
            val result =LocationBasedStep(0, true).apply {
                setDistanceToCheckpoint(lastLocation, checkPoints)
            }
            lastEmittedStep = result
            gpsLocatorResultSubject.onNext(GPSLocatorResult.ON_ROUTE(result))
        }
    }

    /**
     * Publishes WAITING_FOR_LOCATION and forgets the previous step before swapping the list, so
     * the next location is matched from scratch.
     */
    private fun setCheckPoints(value: List<Location>) {
        gpsLocatorResultSubject.onNext(GPSLocatorResult.WAITING_FOR_LOCATION)
        lastEmittedStep = null
        checkPoints = value
    }

    /**
     * Replaces the route data and settings; cachedDistanceToStepMts, firstEmittedStep and the last
     * location carry over unchanged.
     */
    override fun config(
        checkPoints: List<Location>,
        startingLocation: LzLocation?,
        targetPlace: Place?,
        routingSteps: List<RoutingStep>?,
        hasCompassCalibration: Boolean,
        calibrationThresholdInDegrees: Double,
        progressUpdateThreshold: Double
    ) {
        setCheckPoints(checkPoints)
        this.startingLocation = startingLocation
        this.targetPlace = targetPlace
        this.routingSteps = routingSteps
        this.hasCompassCalibration = hasCompassCalibration
        this.calibrationThresholdInDegrees = calibrationThresholdInDegrees
        this.progressUpdateThreshold = progressUpdateThreshold
    }

    /**
     * Calls stop first so that repeated starts never leave two subscriptions alive; a stream error
     * is sent to analytics and, under Rx rules, ends the subscription.
     */
    override fun start() {
        stop()
        locationDisposable = locationStream.subscribe({
            onLocation(it)
        }, { err ->
            LzCountlyAnalytics.getInstance().recordThrowable(err)
        })
    }

    /**
     * Does nothing while a compass is already active. Calibration mode only begins if checkpoint 0
     * exists, calibration is enabled and no step has been published yet; each angle then produces
     * a CALIBRATION result for the first routing step.
     */
    override fun startCalibrating(context: Context) {
        if (compassDevice != null) return
        compassDevice = CompassDevice(context)
        compassDevice?.start(2)

        val startingStep = indexedCheckpoints.firstOrNull { it.index == 0 }

        if (startingStep != null && hasCompassCalibration && lastEmittedStep == null) {
            calibrating = true
            anglesDisposable?.dispose()
            anglesDisposable = compassDevice?.angleStream?.subscribe {
                routingSteps?.firstOrNull()?.let { routingStep ->
                    val calibrationResult = checkCalibration(
                        it.toDouble(), routingStep, routingSteps!!
                    )
                    gpsLocatorResultSubject.onNext(GPSLocatorResult.CALIBRATION(calibrationResult))
                }
            }
        }
    }

    /**
     * Disposes both subscriptions and, if a compass is active, stops it through stopCalibrating.
     */
    override fun stop() {
        locationDisposable?.dispose()
        locationDisposable = null
        anglesDisposable?.dispose()
        anglesDisposable = null
        compassDevice?.let {
            stopCalibrating()
        }
    }

    /**
     * Clearing calibrating lets the next location be matched again, and dropping the device lets
     * startCalibrating create a new one.
     */
    override fun stopCalibrating() {
        compassDevice?.stop()
        anglesDisposable?.dispose()
        calibrating = false
        compassDevice = null
    }

}

/*
 * Drives spoken, step-by-step guidance toward one target place by moving a Status value through
 * preview, optional compass calibration, progress, recalculation and arrival. Routes come from the
 * RoutingProvider's route stream, get an arrival step appended and are stored in route. Each
 * status change is stored in routingStatus at once and pushed to a BehaviorSubject 300 ms later.
 * initInstructions subscribes to that feed and, for each status, configures the Locator and routes
 * its results to onStep, onCalibration or recalculateRoute, while raw locations feed distance
 * updates through onLocation. All speech except arrival goes through a queue that a loop drains
 * once per second whenever TTS is idle.
 */
package com.soldelio.lib.routing

import android.content.Context
import android.location.Location
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import com.google.common.base.Optional
import com.soldelio.R
import com.soldelio.data.InnerFloor
import com.soldelio.data.place.Place
import com.soldelio.data.routing.CalibrationResult
import com.soldelio.data.routing.LocationBasedStep
import com.soldelio.data.routing.LzLocation
import com.soldelio.data.routing.Route
import com.soldelio.data.routing.RoutingDistance
import com.soldelio.data.routing.RoutingDuration
import com.soldelio.data.routing.RoutingPolyline
import com.soldelio.data.routing.RoutingStep
import com.soldelio.data.routing.Tolerance
import com.soldelio.data.routing.toLzLocation
import com.soldelio.lib.CompassDevice
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.MultipleLocationProvider
import com.soldelio.lib.NavigationHelper
import com.soldelio.lib.exploration.compass.CompassHelper
import com.soldelio.lib.toLzLocation
import com.soldelio.lib.tts.TTSLibrary
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Date
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates
import timber.log.Timber

/**
 * start dereferences targetPlace with !!, so init must have stored a non-null place first; the
 * Delegates.notNull settings must also be supplied through setConfigValues before any path reads
 * them, or the read throws IllegalStateException.
 */
open class Router(
    private val provider: RoutingProvider, private val tts: TTSLibrary?,
    private val locator: Locator,
    private val locations: Observable<Location>, private val context: Context
) {
    /**
     * The usual sequence is STARTING, then PREVIEWING once the first route arrives, then
     * PRE_CALIBRATING or STARTED from onStarted, then CALIBRATING, STARTED, IN_PROGRESS or
     * IN_PROGRESS_UPDATE, and finally FINISHED; RECALCULATING and ON_ERROR branch off from the
     * running states.
     */
    sealed class Status {
        object STARTING : Status()
        data class PREVIEWING(val route: Route, val startingLocation: LzLocation) : Status()
        data class PRE_CALIBRATING(val route: Route, val startingLocation: LzLocation) : Status()
        data class CALIBRATING(
            val route: Route,
            val startingLocation: LzLocation,
            val calibrationResult: CalibrationResult
        ) : Status()

        data class STARTED(val route: Route, val startingLocation: LzLocation) : Status()

        /**
         * currentRoutingStep indexes route.steps directly, so it throws if currentStepIndex falls
         * outside the step list.
         */
        data class IN_PROGRESS(val route: Route, val currentStepIndex: Int, val tolerance: Double?) : Status() {
            val currentRoutingStep: RoutingStep
                get() = route.steps[currentStepIndex]
            val currentInstruction: RoutingStep.Instruction
                get() = currentRoutingStep.instruction
        }
        /**
         * This is a plain class rather than a data class, so equality is by identity; every new
         * instance therefore passes distinctUntilChanged on the status feed and re-enters its
         * switchMap branch.
         */
        class IN_PROGRESS_UPDATE(val route: Route, val stepIndex: Int, val tolerance: Double?, val distance: Float) :
            Status()

        object RECALCULATING : Status()

        data class FINISHED(val targetPlace: Place, val lastStep: RoutingStep) : Status()

        data class ON_ERROR(val error: Throwable) : Status()
    }

    /**
     * Stays false until onStep takes the full-announcement path once; while false, that path is
     * forced and, with a screen reader on, the first step's text is rewritten.
     */
    private var firstInstructionAnnounced: Boolean = false
    /**
     * Holds the global index of the highest step spoken by announceNow, which only announces
     * larger indexes; -1 means nothing has been announced yet. getNextFloorsAndPlaces also reads
     * it.
     */
    private var lastStepIndexAnnounced = -1
    /**
     * Gates both onLocation and the announcer loop; it is cleared when calibration begins and set
     * again when the feed's switchMap reaches a running status.
     */
    private var isRoutingOn = false
    /**
     * A BehaviorSubject replays the latest status to each new subscriber, so feed subscriptions
     * created after a change still receive the current state.
     */
    private val routingStatusSubject: BehaviorSubject<Status> = BehaviorSubject.create()

    private val routingStatusFeed: Observable<Status> = routingStatusSubject
    open fun getRoutingStatusFeed(): Observable<Status> = routingStatusFeed

    /**
     * Updated synchronously in setRoutingStatus, so it can be ahead of the feed for up to 300 ms.
     */
    private var routingStatus: Status = Status.STARTING
    open fun getRoutingStatus(): Status = routingStatus
    /**
     * Holds the route after adjustInstructions has appended the arrival step; it stays null until
     * the provider emits a route.
     */
    var route: Route? = null
        private set

    fun getTts(): TTSLibrary? = tts

    /**
     * Requires route.steps to be non-empty, because steps.last() throws NoSuchElementException
     * otherwise. The arrival step copies the final step with zero distance and duration, starts
     * where the final step ends, uses the "arrive" maneuver and an empty polyline, and takes the
     * target's name as text, or "" when there is no target.
     */
    private fun adjustInstructions(route: Route): Route {
        val steps = route.steps
        var lastStep = steps.last().copy(
            _stepDistance = RoutingDistance(0.0),
            _stepDuration = RoutingDuration(0.0),
            startLocation = steps.last().endLocation,
            maneuver = "arrive",
            htmlInstructions = targetPlace?.name ?: "",
            polyline = RoutingPolyline("", null)
        )
        lastStep.announcedText = context.getString(R.string.routing_arriving)

        // When the last leg defines customLastStep, that step replaces the generic arrival step,
        // keeping its own announcedText and ending at the route's final end location.
        route.legs.lastOrNull()?.customLastStep?.also {
            val html = it.copy(
                _stepDistance = RoutingDistance(0.0),
                endLocation = steps.last().endLocation
            )
            html.announcedText = it.announcedText
            lastStep = html
        }

        val legLastStep = route.legs.lastOrNull()?.copy(
            steps = route.legs.last().steps + lastStep
        )

        // A route with no legs is returned unchanged, so no arrival step is added to it.
        val updatedRoute = if (legLastStep != null) {
            route.copy(legs = route.legs.dropLast(1) + listOf(legLastStep))
        } else route

        return updatedRoute
    }

    private var locationsSubscription: Disposable? = null
    private var instructionListSubscription: Disposable? = null
    private var startLocationSubscription: Disposable? = null
    private var currentInstructionSubscription: Disposable? = null

    private var targetPlace: Place? = null
    private val target = Location("")
    private var floorDisposable: Disposable? = null
    private var floorStream: Observable<Optional<InnerFloor>>? = null
    fun getFloorStream() = floorStream
    fun getTargetPlace(): Place? = targetPlace

    fun init(targetPlace: Place?, floorStream: Observable<Optional<InnerFloor>>) {
        // A null place returns before any state changes, so the previous target, floor stream and
        // subscriptions stay as they were.
        if (targetPlace == null) return
        this.targetPlace = targetPlace
        this.floorStream = floorStream

        this.target.latitude = targetPlace.latitude
        this.target.longitude = targetPlace.longitude

        // Previous subscriptions are disposed before the new floor subscription replaces
        // floorDisposable, so repeated init calls do not stack listeners.
        startLocationSubscription?.dispose()
        instructionListSubscription?.dispose()
        currentInstructionSubscription?.dispose()
        floorDisposable?.dispose()
        val scheduledFloorStream = floorStream.subscribeOn(scheduler)
        // Chooses locator.tolerance from the current floor: a present floor reachable from GPS, or
        // no floor at all, uses outdoorGeneral, and a present floor not reachable from GPS uses
        // indoor. A stream error also falls back to outdoorGeneral.
        this.floorDisposable = scheduledFloorStream.subscribe(Consumer<Optional<InnerFloor>> {
            if (it.isPresent) {
                if (it.isPresent && it.get().reachableFromGPS) {
                    locator.tolerance = tolerances.outdoorGeneral
                } else if (it.isPresent) {
                    locator.tolerance = tolerances.indoor
                }
            } else {
                locator.tolerance = tolerances.outdoorGeneral
            }
        }, Consumer<Throwable> { err ->
            locator.tolerance = tolerances.outdoorGeneral
            LzCountlyAnalytics.getInstance().recordThrowable(err)
        })
    }

    open fun setRoutingStatus(value: Status) {
        // Status changes are published with a short delay on a single-threaded dispatcher
        CoroutineScope(singleDispatcher).launch {
            delay(300)
            routingStatusSubject.onNext(value)
        }
        this.routingStatus = value
    }

    private fun onStarted() {
        // Acts only while PREVIEWING; in any other state the call does nothing. Devices without
        // compass sensors go straight to STARTED and skip calibration.
        val it = getRoutingStatus() as? Status.PREVIEWING
        if (it != null) {
            setRoutingStatus(
                if (CompassHelper.hasSensorsForCompass(context)) Status.PRE_CALIBRATING(
                    route = it.route, startingLocation = it.startingLocation
                )
                else Status.STARTED(
                    route = it.route, startingLocation = it.startingLocation
                )
            )
        }
    }

    private fun onCalibrationStarted() {
        // Announcer output and onLocation stay paused until the feed's CALIBRATING branch sets the
        // flag back to true.
        isRoutingOn = false
        val it = (getRoutingStatus() as? Status.PRE_CALIBRATING) ?: return

        // This first configuration omits calibrationThreshold; the feed's CALIBRATING branch
        // configures the locator again with calibrationThresholdInDegrees once that status is
        // published.
        locator.config(
            toLocation = it.route.locations,
            startingLocation = it.startingLocation,
            destination = it.route.destination,
            routingSteps = it.route.steps,
            startInCalibrationMode = true,
            minProgressThreshold = progressUpdateThreshold
        )
        locator.startCalibrating(context)
        setRoutingStatus(
            Status.CALIBRATING(
                route = it.route,
                startingLocation = it.startingLocation,
                calibrationResult = CalibrationResult.NO_DATA()
            )
        )
        startAnnouncing()

        Timber.d("On Calibration started")

        // Re-subscribes the status and location pipelines; because the status is no longer
        // STARTING, a route arriving here restarts the locator and republishes the current status
        // instead of moving to PREVIEWING.
        initInstructions()
    }


    private fun onCalibration(calibrationResult: CalibrationResult) {
        // The starting location is taken from the CALIBRATING or STARTED status when present;
        // otherwise it comes from the first step's start location, and it is null if there is no
        // route.
        val startingLocation: LzLocation? = when (getRoutingStatus()) {
            is Status.CALIBRATING -> {
                (getRoutingStatus() as Status.CALIBRATING).startingLocation
            }

            is Status.STARTED -> {
                (getRoutingStatus() as Status.STARTED).startingLocation
            }

            else -> route?.steps?.firstOrNull()?.startLocation?.toLzLocation()
                ?.toLzLocation()
        }
        when (calibrationResult) {
            is CalibrationResult.CALIBRATED -> {
                // route must already be set by initInstructions, or the !! throws.
                val route = route!!

                setRoutingStatus(
                    Status.STARTED(
                        route = route,
                        startingLocation = startingLocation!!
                    )
                )

                // After calibration succeeds, a fresh route is requested from the next LzLocation,
                // using the current heading as the bearing.
                startLocationSubscription = locations.ofType(LzLocation::class.java).take(1)
                    .subscribe(Consumer<LzLocation> {
                        provider.requestRoute(
                            location = it,
                            place = getTargetPlace()!!,
                            reduceMobility = reduceMobility,
                            isHighSpeedMode = LzPreferences(context).highSpeedAnnouncementMode,
                            bearing = getUserBearing()
                        )
                    }, Consumer<Throwable> { err ->
                        LzCountlyAnalytics.getInstance().recordThrowable(err)
                    })
            }

            is CalibrationResult.UNCALIBRATED -> {
                val route = route!!
                // A new CALIBRATING status that differs from the previous one re-enters the feed's
                // CALIBRATING branch, which configures the locator and calls startCalibrating
                // again.
                setRoutingStatus(
                    Status.CALIBRATING(
                        route = route,
                        startingLocation = startingLocation!!,
                        calibrationResult = calibrationResult
                    )
                )

            }

            else -> {}
        }

        announceCalibration(calibrationResult)
    }

    private var announcerDisposable: Disposable? = null

    open fun start() {
        locator.stop()

        // A target whose parentType is exactly "Place" starts with the indoor tolerance; any other
        // target starts with outdoorGeneral until the floor stream from init overrides it.
        locator.tolerance = if (targetPlace!!.parentType == "Place") tolerances.indoor else tolerances.outdoorGeneral

        initInstructions()
        // A route is only requested while STARTING or STARTED; in other states, start relies on
        // whatever the provider emits next.
        if (getRoutingStatus() is Status.STARTING || getRoutingStatus() is Status.STARTED) {
            startLocationSubscription?.dispose()
            startLocationSubscription = locations.ofType(LzLocation::class.java).take(1)
                .subscribe(Consumer<LzLocation> {
                    provider.requestRoute(
                        location = it,
                        place = getTargetPlace()!!,
                        reduceMobility = reduceMobility,
                        isHighSpeedMode = LzPreferences(context).highSpeedAnnouncementMode,
                        bearing = getUserBearing()
                    )
                }, Consumer<Throwable> { err ->
                    LzCountlyAnalytics.getInstance().recordThrowable(err)
                })
        }
        startAnnouncing()
    }

    private fun initInstructions() {
        instructionListSubscription?.dispose()
        // Takes a single route emission; a provider error becomes ON_ERROR instead of propagating.
        instructionListSubscription = provider.route.take(1)
            .subscribeBy(onError = {
                Timber.d("On Error: ${it.message}")
                setRoutingStatus(Status.ON_ERROR(it))
            }, onNext = { (newRoute, startingLocation) ->
                val route = adjustInstructions(newRoute)

                this.route = route
                // defining newStatus, puede que anteriormente tuvieramos un desvio y tomamos status anterior
                val newStatus = if (getRoutingStatus() == Status.STARTING) Status.PREVIEWING(
                    route,
                    startingLocation = startingLocation
                ) else {
                    // Any state other than STARTING republishes unchanged, so an equal status is
                    // dropped by the feed's distinctUntilChanged and the running switchMap branch
                    // is not restarted.
                    locator.start()
                    getRoutingStatus()
                }
                setRoutingStatus(newStatus)
            })
        currentInstructionSubscription?.dispose()

        val mappedObservable =
            getRoutingStatusFeed().observeOn(scheduler).distinctUntilChanged().switchMap {
                when (it) {
                    is Status.STARTED -> {
                        isRoutingOn = true
                        // Entering STARTED leaves calibration mode and restarts the locator on the
                        // route's locations and steps; each result is paired with the route so the
                        // handler does not depend on the route field.
                        locator.config(
                            toLocation = it.route.locations,
                            startingLocation = it.startingLocation,
                            destination = it.route.destination,
                            routingSteps = it.route.steps,
                            startInCalibrationMode = false,
                            minProgressThreshold = progressUpdateThreshold
                        )
                        locator.stopCalibrating()
                        locator.start()
                        locator.gpsLocatorResultObservable.map { locatorResult -> locatorResult to it.route }
                    }

                    is Status.IN_PROGRESS -> {
                        isRoutingOn = true
                        locator.gpsLocatorResultObservable.map { locatorResult -> locatorResult to it.route }
                    }

                    is Status.IN_PROGRESS_UPDATE -> {
                        isRoutingOn = true
                        locator.gpsLocatorResultObservable.map { locatorResult -> locatorResult to it.route }
                    }

                    is Status.CALIBRATING -> {
                        isRoutingOn = true
                        locator.config(
                            toLocation = it.route.locations,
                            startingLocation = it.startingLocation,
                            destination = it.route.destination,
                            routingSteps = it.route.steps,
                            startInCalibrationMode = true,
                            calibrationThreshold = calibrationThresholdInDegrees,
                            minProgressThreshold = progressUpdateThreshold
                        )
                        locator.startCalibrating(context)
                        locator.gpsLocatorResultObservable.map { locatorResult -> locatorResult to it.route }
                    }

                    else -> {
                        Observable.empty()
                    }
                }
            }.distinctUntilChanged()

        // The outer distinctUntilChanged drops a locator result and route pair equal to the
        // previous one, so repeated identical results do not reach onStep twice in a row.
        currentInstructionSubscription = mappedObservable.subscribeBy(onError = { err ->
            LzCountlyAnalytics.getInstance().recordThrowable(err)
        }, onNext = {
            val locatorResult = it.first
            val route = it.second

            if (locatorResult is GPSLocator.GPSLocatorResult.ON_ROUTE) {
                val step = locatorResult.locationBasedStep
                Timber.d("Current step $step")
                onStep(
                    step,
                    route,
                    locator.tolerance
                )
            } else if (locatorResult is GPSLocator.GPSLocatorResult.CALIBRATION) {
                onCalibration(locatorResult.calibrationResult)
            } else if (locatorResult is GPSLocator.GPSLocatorResult.OUT_OF_ROUTE) {
                //if no internet dont recalculate
                if (SoldelioUtils(context).isConnectedToInternet())
                    // Without an internet connection, an off-route result is ignored and guidance
                    // continues on the current route.
                    recalculateRoute()
            }
        })

        // Raw location updates drive distance announcements only while IN_PROGRESS or
        // IN_PROGRESS_UPDATE. throttleLatest is applied with a 2-second window.
        val rawLocationObservable = getRoutingStatusFeed().observeOn(scheduler).switchMap {
            // throttleLatest emits at most once every 2 seconds and keeps only the newest location
            // in each window.
            when (it) {
                is Status.IN_PROGRESS -> locations.map { next -> next to it.route }
                is Status.IN_PROGRESS_UPDATE -> locations.map { next -> next to it.route }
                else -> Observable.empty()
            }
        }.throttleLatest(2, TimeUnit.SECONDS).subscribeOn(scheduler).subscribeBy(onError = { err ->
            LzCountlyAnalytics.getInstance().recordThrowable(err)
        }, onNext = {
            val location = it.first
            val steps = it.second.steps
            onLocation(
                location, steps
            )
        })

        // The new location pipeline is already subscribed before the old one is disposed here, so
        // both run briefly at the same time.
        locationsSubscription?.dispose()
        locationsSubscription = rawLocationObservable
    }

    private fun initInstructionsForRecalculate() {
        val oldStatus = getRoutingStatus()
        // Skips the first value provider.route gives this subscriber and waits up to 20 seconds
        // for the next one. On timeout or error, the status from before recalculation is restored
        // and the locator restarted.
        instructionListSubscription = provider.route.skip(1).take(1).timeout(20,TimeUnit.SECONDS)
            .subscribeBy(onError = {
                Timber.d("On Error: ${it.message}")
                setRoutingStatus(oldStatus)
                locator.start()
            }, onNext = { (newRoute, startingLocation) ->
                val route = adjustInstructions(newRoute)
                this.route = route
                lastStepIndexAnnounced = -1
                val newStatus = Status.STARTED(
                    route,
                    startingLocation = startingLocation
                )
                setRoutingStatus(newStatus)
                locator.start()
            })
    }

    private fun announceCalibrationNeeded(calibrationResult: CalibrationResult.UNCALIBRATED) {
        // Updating this timestamp starts the throttle window checked in announceCalibration.
        lastCalibrationUpdateTime = Date()
        val direction = if (calibrationResult.direction == CalibrationResult.Direction.Right)
            R.string.relative_positions_right
        else R.string.relative_positions_left
        val message = context.getString(
            R.string.calibrate_message,
            String.format("%.0f", calibrationResult.remainingAngle), context.getString(direction)
        )
        announceMessages(message)
    }

    private fun announceCalibrationCompleted(calibrationResult: CalibrationResult.CALIBRATED) {

        val result =
            context.getString(CompassHelper.getCardinalDirectionFromRawCompassAngle(calibrationResult.currentRawAngle))

        // The locator leaves calibration mode here as soon as the result is CALIBRATED, before
        // onCalibration's STARTED status reaches the feed.
        locator.stopCalibrating()
        locator.start()
        val message = context.getString(R.string.you_are_pointing, result)

        // Queued as non-disposable so a later distance update cannot replace the direction the
        // user is pointing.
        announceMessages(message, false)

        // Vibrate
        val vibrator: Vibrator? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val v = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
            v?.defaultVibrator
        } else {
            context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator?
        }

        // API 26 and above use a 500 ms one-shot VibrationEffect; older versions use the plain
        // duration overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator?.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator?.vibrate(500)
        }
    }

    private fun announceCalibration(calibrationResult: CalibrationResult) {
        when (calibrationResult) {
            is CalibrationResult.UNCALIBRATED -> {
                // lastCalibrationUpdateTime starts at Date(0), so the first UNCALIBRATED result
                // always speaks. After that, the gap must exceed the limit; with 5 seconds, 5000
                // ms is not enough but 5001 ms is.
                if ((Date().time - lastCalibrationUpdateTime.time) > (minCalibrationUpdateTimeInSeconds * 1000))
                    announceCalibrationNeeded(calibrationResult)
            }

            is CalibrationResult.CALIBRATED -> {
                announceCalibrationCompleted(calibrationResult)
            }

            else -> {}
        }
    }

    private val scheduler: Scheduler = Schedulers.newThread()

    open fun stop() {
        // floorDisposable is disposed here but not cleared; a later init disposes it again before
        // replacing it.
        locator.stop()
        startLocationSubscription?.dispose()
        currentInstructionSubscription?.dispose()
        instructionListSubscription?.dispose()
        locationsSubscription?.dispose()
        floorDisposable?.dispose()
        startLocationSubscription = null
        currentInstructionSubscription = null
        instructionListSubscription = null
        locationsSubscription = null
        stopAnnouncing()
    }

    private var lastUpdateTime: Date? = null

    private var lastCalibrationUpdateTime: Date = Date(0)

    private var lastUpdateLocation: Location? = null

    private var lastStep: LocationBasedStep? = null

    private var disposableAnnouncement: String? = null

    private var reduceMobility: Double = 0.0
    /**
     * When the last known location has no bearing, the compass bearing is written into that same
     * Location object; with no location at all, the result is 0.0.
     */
    private fun getUserBearing(): Double {
        val location = MultipleLocationProvider.getInstance(context).lastLocation
        if (location != null && !location.hasBearing()) {
            CompassDevice.getInstance(context).lastBearing?.let {
                location.bearing = it.toFloat()
            }
        }
        return location?.bearing?.toDouble() ?: 0.0
    }

    private var minUpdateDistanceInMts: Long by Delegates.notNull()
    private var minUpdateDistanceOutdoorInMts: Long by Delegates.notNull()
    private var minUpdateTimeInMillis: Long by Delegates.notNull()
    private var calibrationThresholdInDegrees: Double by Delegates.notNull()
    private var minCalibrationUpdateTimeInSeconds: Long by Delegates.notNull()
    private var progressUpdateThreshold: Double by Delegates.notNull()
    /**
     * tolerances supplies locator.tolerance for indoor and outdoor use, and setConfigValues can
     * replace it.
     */
    private var tolerances = Tolerance(5.0, 7.0, 12.0, 20.0)
    private var thresholdDistance = Tolerance(5.0, 7.0, 12.0, 20.0)


    private fun onLocation(location: Location, steps: List<RoutingStep>) {
        synchronized(this) {
            if (!isRoutingOn)
                return
            // Stops updates once the recorded step is the final one. With 5 steps, index 4 stops
            // them and index 3 continues, which also keeps updateAnnouncer's lastStep index + 1
            // within range.
            if (lastStep != null && steps.size - 1 <= lastStep!!.stepIndex) {
                return
            }

            // With no earlier update, proximity is 0 and time is measured from the epoch, so the
            // first location always passes the time check.
            val proximity = lastUpdateLocation?.distanceTo(location) ?: 0f
            val time = Date().time.minus(lastUpdateTime?.time ?: 0)

            when (location) {
                is LzLocation -> {
                    // Indoor locations are compared against minUpdateDistanceInMts and all others
                    // against minUpdateDistanceOutdoorInMts. With an indoor limit of 10, a 12 m
                    // move updates even if little time has passed.
                    if (location.isIndoor()) {
                        if (proximity > minUpdateDistanceInMts || time > minUpdateTimeInMillis) {
                            Timber.i("Updating announce for indoor scope: $proximity mts, $time ms")
                            lastUpdateTime = Date()
                            lastUpdateLocation = location.toLzLocation()
                            updateAnnouncer(location, steps)
                        }
                    } else if (proximity > minUpdateDistanceOutdoorInMts || time > minUpdateTimeInMillis) {
                        Timber.i("Updating announce for outdoor scope")
                        lastUpdateTime = Date()
                        lastUpdateLocation = location
                        updateAnnouncer(location, steps)
                    }
                }

                else -> {
                    if (proximity > minUpdateDistanceOutdoorInMts || time > minUpdateTimeInMillis) {
                        Timber.i("Updating announce for outdoor scope")
                        lastUpdateTime = Date()
                        lastUpdateLocation = location
                        updateAnnouncer(location, steps)
                    }
                }
            }
        }
    }

    private fun updateAnnouncer(location: Location, steps: List<RoutingStep>) {
        // Targets the step after the one onStep last recorded, or step 0 before any step has been
        // recorded.
        val nextStep =
            if (lastStep != null) lastStep!!.stepIndex + 1 else 0 // first or next

        val nextStepLocation = Location("")
        nextStepLocation.latitude = steps[nextStep].startLocation.latitude
        nextStepLocation.longitude = steps[nextStep].startLocation.longitude

        // The straight-line distance to that step's start location is queued as a replaceable
        // distance message.
        val currentDistance = location.distanceTo(nextStepLocation)
        announce(currentDistance.toDouble())

    }

    private val noDisposableAnnouncement = mutableListOf<String>()

    private fun announce(currentStep: Int, steps: List<RoutingStep>) {
        // currentStep must be at least 1. onStep passes stepIndex + 1, so this speaks the full
        // length of the step the locator reported.
        val distance = steps[currentStep - 1].stepDistance.value // Goes to the previous step
        announce(distance)
    }

    
    private fun announce(distance: Double) {
        // The distance is formatted with the third argument false, while onStep's screen-reader
        // path passes true.
        val message =
            NavigationHelper().distanceToString(context, distance, false)
                .let { messageValue ->
                    context.getString(
                        R.string.routing_step_distance_update, messageValue
                    )
                }
        announceMessages(message)
    }

    private fun announceNow(currentStep: Int, steps: List<RoutingStep>) {
        // Only indexes above the last announced one and within the list are spoken. With 2 already
        // announced, step 2 is skipped and step 3 is spoken.
        if (currentStep > lastStepIndexAnnounced && currentStep >= 0 && currentStep < steps.size) {
            lastStepIndexAnnounced = currentStep
            val message = steps[currentStep].announceString().toString()
            announceMessages(message, false)
        }
    }

    private fun announceMessagesNow(message: String) {
        // Speaks at once, bypassing the queue, the isRoutingOn gate and the idle check; arrival
        // uses this because stop() ends the announcer loop right after.
        tts?.speakMe(message, false)
    }

    private fun announceMessages(message: String, playDisposable: Boolean = true) {
        // Replaceable messages share one slot, so an unplayed one is overwritten by the next;
        // non-replaceable ones are appended to a FIFO list. The same lock is used by the announcer
        // loop.
        synchronized(noDisposableAnnouncement) {
            if (playDisposable)
                disposableAnnouncement = message
            else noDisposableAnnouncement.add(message)
        }
    }

    private fun startAnnouncing() {
        annScheduler.start()
        announcerDisposable?.dispose()

        // Every second, on the main thread, the loop checks whether TTS is speaking; with no TTS,
        // the check reads false, so the loop keeps running.
        val mappedObservable =
            Observable.interval(1, TimeUnit.SECONDS).subscribeOn(annScheduler).observeOn(
                AndroidSchedulers.mainThread()
            ).flatMap {
                val isSpeaking = tts?.isSpeaking?.value ?: false
                Observable.just(isSpeaking)
            }.filter { isSpeaking -> !isSpeaking }

        announcerDisposable = mappedObservable.subscribeBy(onError = { err ->
            LzCountlyAnalytics.getInstance().recordThrowable(err)
        }, onNext = {
            if (!isRoutingOn)
                return@subscribeBy
            synchronized(noDisposableAnnouncement) {
            val message = disposableAnnouncement
            if (noDisposableAnnouncement.isNotEmpty() || message != null) {
                // At most one message is spoken per tick, and queued non-replaceable messages take
                // priority; the replaceable slot is only played and cleared when that list is
                // empty.
                val messageToSend = if (noDisposableAnnouncement.firstOrNull() != null) {
                    noDisposableAnnouncement.first().also {
                        noDisposableAnnouncement.removeAt(0)
                    }
                } else message.orEmpty().also {
                    disposableAnnouncement = null
                }
                Timber.d("${noDisposableAnnouncement.size}")
                tts?.speakMe(messageToSend, false)
            }
            }
        })
    }

    private val singleDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    private val annScheduler: Scheduler = Schedulers.newThread()

    private fun stopAnnouncing() {
        announcerDisposable?.dispose()
        // Only scheduler is shut down here; annScheduler is started again by the next
        // startAnnouncing call.
        scheduler.shutdown()
    }

    private fun onStep(currentStep: LocationBasedStep, route: Route, tolerance: Double?) {
        Timber.d("onStep ${currentStep.stepIndex} ${currentStep.inside} ${currentStep.distance}")
        if (currentStep.inside) {
            // Already arrived
            if (currentStep.stepIndex == route.steps.size - 1 && (lastStep == null || currentStep.stepIndex != lastStep!!.stepIndex)) {
                val locations = route.locations
                lastUpdateTime = Date()
                lastUpdateLocation = locations[currentStep.stepIndex]
                lastStep = currentStep

                // finish route
                val targetPlace = this.targetPlace ?: return

                locator.stop()

                if (route.customLastStep!=null) {

                   setRoutingStatus(
                        Status.FINISHED(
                            targetPlace = targetPlace,
                            lastStep = route.customLastStep!!
                        )
                    )

                    announceMessagesNow(route.customLastStep!!.announceString().toString())
                }
                else {
                    setRoutingStatus(
                        Status.FINISHED(
                            targetPlace = targetPlace,
                            lastStep = route.steps.last()
                        )
                    )

                    val routingArrived = context.getString(R.string.routing_arrived)
                    announceMessagesNow(routingArrived)
                }
                // stop() disposes every subscription and the announcer loop, which is why the
                // arrival text is spoken immediately rather than queued.
                stop()
            }
            // Just inside step distance to next step
            else {
                val stepDistance = route.steps[currentStep.stepIndex].stepDistance.value
                // A full update happens when the difference is below progressUpdateThreshold, when
                // minUpdateTimeInMillis has passed, or before the first instruction. For a 50 m
                // step with distance 48 and a threshold of 5, the difference of 2 triggers a full
                // IN_PROGRESS.
                val differenceInDistance = stepDistance - currentStep.distance
                val status =
                    if (differenceInDistance < progressUpdateThreshold || Date().time - (lastUpdateTime?.time
                            ?: 0) > minUpdateTimeInMillis || !firstInstructionAnnounced) {
                        announceNow(currentStep.stepIndex, route.steps)
                        // True only on the first full update and only with a screen reader on; the
                        // step is announced above before its text is changed here.
                        val speakDistance = SoldelioUtils.isScreenReaderEnabled(context) && !firstInstructionAnnounced
                        Timber.d("$speakDistance")

                        firstInstructionAnnounced = true
                        lastUpdateTime = Date()
                        lastUpdateLocation = route.locations[currentStep.stepIndex]
                        lastStep = currentStep

                        val firstStep = route.steps.first()

                        if (speakDistance) {
                            val h: String = NavigationHelper().distanceToString(context, currentStep.distance.toDouble(), true)

                            val fullInstruction =
                                context.getString(R.string.routing_step_distance_update, h)

                            // This mutates the route's first step in place, so every holder of
                            // this route sees the new text. Elevator steps keep the part after the
                            // last "<span></span>" marker after the distance text.
                            firstStep.htmlInstructions = if (firstStep.elevatorStep) {
                                "$fullInstruction ${firstStep.htmlInstructions.split("<span></span>").last() }"
                            } else {
                                fullInstruction
                            }

                            firstStep.maneuver = "straight"


                        }
                        Status.IN_PROGRESS(route, currentStep.stepIndex, tolerance)
                    } else {
                        Timber.d("${currentStep.distance}")
                        // The distance is carried so feed observers receive progress inside the
                        // same step without a new instruction being spoken.
                        Status.IN_PROGRESS_UPDATE(
                            route,
                            currentStep.stepIndex,
                            tolerance,
                            currentStep.distance
                        )
                    }
                setRoutingStatus(status)
                lastStep = currentStep
            }
        } else {
            // Outside a step, only a change of index acts: it publishes the following index as
            // IN_PROGRESS and queues that step's length.
            if (lastStep == null || currentStep.stepIndex != lastStep!!.stepIndex) {
                val locations = route.locations
                lastUpdateTime = Date()
                lastUpdateLocation = locations[currentStep.stepIndex]
                lastStep = currentStep
                setRoutingStatus(
                    Status.IN_PROGRESS(
                        route,
                        currentStep.stepIndex + 1,
                        tolerance
                    )
                )
                announce(currentStep.stepIndex + 1, route.steps)
            }
        }
    }

    private fun recalculateRoute() {
        // Stopping the locator and publishing RECALCULATING switches the feed to an empty stream,
        // so no off-route results pile up during the request.
        locator.stop()
        val oldStatus = getRoutingStatus()
        setRoutingStatus(Status.RECALCULATING)
        startLocationSubscription?.dispose()
        // The wait for the next route is subscribed before the request is sent, so the new route
        // cannot be emitted before anyone is listening.
        initInstructionsForRecalculate()

        startLocationSubscription = locations.ofType(LzLocation::class.java).take(1)
            .subscribeBy(onError = {
                LzCountlyAnalytics.getInstance().recordThrowable(it)
                setRoutingStatus(oldStatus)
                locator.start()
            }, onNext = {
                val place = getTargetPlace()
                if (place != null) {
                    // With no target place, no request is sent and the 20-second timeout in
                    // initInstructionsForRecalculate restores the previous status.
                    provider.requestRoute(
                        location = it,
                        place = place,
                        reduceMobility = reduceMobility,
                        isHighSpeedMode = LzPreferences(context).highSpeedAnnouncementMode,
                        bearing = getUserBearing()
                    )
                }
            })
    }

    fun setAccesibilityLevel(reduceMobility: Double) {
        this.reduceMobility = reduceMobility
    }

    fun setConfigValues(
        minUpdateDistanceInMts: Long? = null,
        minUpdateDistanceOutdoorInMts: Long? = null,
        minUpdateTimeInMillis: Long? = null,
        tolerances: Tolerance? = null,
        thresholdDistance: Tolerance? = null,
        calibrationThresholdInDegrees: Double? = null,
        minCalibrationUpdateTimeInSeconds: Long? = null,
        progressUpdateThreshold: Double? = null,
    ) {
        // A null argument leaves that setting unchanged; notNull settings that have never been
        // given a value throw on their first read.
        minUpdateDistanceInMts?.let { this.minUpdateDistanceInMts = it }
        minUpdateDistanceOutdoorInMts?.let { this.minUpdateDistanceOutdoorInMts = it }
        minUpdateTimeInMillis?.let { this.minUpdateTimeInMillis = it }
        tolerances?.let { this.tolerances = it }
        thresholdDistance?.let { this.thresholdDistance = it }
        calibrationThresholdInDegrees?.let { this.calibrationThresholdInDegrees = it }
        minCalibrationUpdateTimeInSeconds?.let { this.minCalibrationUpdateTimeInSeconds = it }
        progressUpdateThreshold?.let { this.progressUpdateThreshold = it }
    }

    fun startCalibration() {
        onCalibrationStarted()
    }

    fun startTracking() {
        onStarted()
    }

    /**
     * Returns an empty list until a route has been received.
     */
    fun getRouteInstructions() = route?.steps?.map { it.instruction } ?: emptyList()

    fun getNextFloorsAndPlaces(): List<Pair<String, String>> {
        route?.let {
            val legs = it.legs
            // stepsDrop starts as a global step index and is reduced by each leg's size until it
            // falls inside a leg. With legs of 3 and 4 steps and index 5, the first leg is passed
            // with 2 left, and the second leg (4 > 2) is chosen.
            var stepsDrop = lastStepIndexAnnounced
            val stepLegs = mutableListOf<RoutingStep>()
            legs.forEachIndexed { index, leg ->
                if (leg.steps.size > stepsDrop) {
                    // The first step of the chosen leg and of every later leg is collected; with
                    // -1, nothing has been announced, so all legs qualify.
                    stepLegs.addAll(legs.subList(index, legs.size).mapNotNull { it.steps.firstOrNull() })
                    // This return exits getNextFloorsAndPlaces itself, because forEachIndexed is
                    // inline; only steps that have both a floor and a place are kept.
                    return stepLegs.mapNotNull {
                        if (it.startInsideFloor != null
                            && it.startInsidePlace != null
                        ) {
                            it.startInsideFloor!! to it.startInsidePlace!!
                        } else {
                            null
                        }
                    }

                }
                stepsDrop -= leg.steps.size
            }
            // Reached when the announced index lies beyond every leg or there are no legs.
            return emptyList()
        }
        return emptyList()
    }
}

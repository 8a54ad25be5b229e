/*
 * Shows turn-by-turn routing in one vertical layout, either as a vector map or, when a screen
 * reader is enabled, as spoken-friendly text in a low-vision panel. onStart adds the map container
 * once and requests the map. onMapReady fetches the style URL from Firebase Storage, applies it,
 * obtains the TilerMapController, then builds the route and replays any step that arrived earlier.
 * setRoute and setRoutePreview hand over the Router. After that, onStep, onLocation and onFloor
 * keep the shared currentStepPair, currentFloorSelection and currentLocation up to date and redraw
 * line styles, floors and camera heading. initializeMap resets that shared state each time a route
 * is drawn.
 */
package com.soldelio.ui.routing

import android.content.Context
import android.location.Location
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.annotations.Polyline
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.storage.FirebaseStorage
import com.google.gson.Gson
import com.soldelio.R
import com.soldelio.data.place.Place
import com.soldelio.data.routing.CalibrationResult
import com.soldelio.data.routing.LzLocation
import com.soldelio.data.routing.RoutingStep
import com.soldelio.lib.CompassDevice
import com.soldelio.lib.FloorSelection
import com.soldelio.lib.FloorSelectionChangeListener
import com.soldelio.lib.SoldelioApp
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.NavigationHelper
import com.soldelio.lib.StyleUtils
import com.soldelio.lib.TilerMapController
import com.soldelio.lib.routing.Router
import com.soldelio.lib.safeLet
import com.soldelio.lib.toLzLocation
import com.soldelio.ui.BaseLzFragment
import com.soldelio.ui.TilerMapContainer
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import io.reactivex.rxjava3.disposables.Disposable
import timber.log.Timber

class RoutingMapComponent(context: Context, attrs: AttributeSet): LinearLayout(context, attrs), RoutingComponent, OnMapReadyCallback{

    private var currentLocation: Location? = null

    /**
     * Supplies the activity used to start location updates once the map style has loaded.
     */
    internal var lzFragment: BaseLzFragment? = null
    private var currentPlace: Place? = null
    private var disposableCamera: Disposable? = null
    private var finished = false
    private var gotFirstOrientationRotation = false


    private var currentFloorSelection: FloorSelection? = null
    var hasVectorTiles = false
    /**
     * Step index paired with its step. initializeMap sets it to null, and onStep and setRoute fill
     * it.
     */
    private var currentStepPair: Pair<Int, RoutingStep>? = null
    /**
     * Last tolerance passed to onStep. updateText uses it to decide when the step start counts as
     * reached.
     */
    internal var currentTolerance: Double? = null
    private var destinationLatLng: LatLng? = null
    private var aheadRoutePolyline: Polyline? = null
    private var behindRoutePolyline: Polyline? = null

    /**
     * Holds a step index that onStep received before the controller existed, so onMapReady can
     * replay it. It is cleared on the next onStep that finds a controller.
     */
    internal var cachedStepIndex: Int? = null
    private var destinationMarker: Marker? = null

    private var polylineSections = mutableListOf<PolylineSection>()

    internal var tilerMapContainer: TilerMapContainer? = null
    internal var tilerMapController: TilerMapController? = null
    private val storageRef = FirebaseStorage.getInstance().reference
    /**
     * Inflated with attachToRoot true, so these children also belong to this layout. It is
     * declared before init because initializers run in order, and init already reads
     * calibrationArrow through it.
     */
    private val view: View = LayoutInflater.from(context).inflate(R.layout.item_routing_map, this, true)
    private val UPDATE_TEXT_DELAY: Long = 10000
    var recalculating = false

    internal var router: Router? = null

    init {
        orientation = LinearLayout.VERTICAL

        val styleUtils = StyleUtils(context)
        calibrationArrow.setColorFilter(styleUtils.highContrastPositiveColor())
    }

    private val currentStepIndex: Int?
        get() = this.currentStepPair?.first

    private val currentStep: RoutingStep?
        get() = this.currentStepPair?.second

    /**
     * Moves the low-vision panel down by this padding plus a fixed offset, but only in
     * screen-reader mode.
     */
    var virtualPadding: Int = 0
        set(value) {
            field = value

            if (SoldelioUtils.isScreenReaderEnabled(context)) {
                val params = lowVisionLayout.layoutParams as LayoutParams
                params.setMargins(params.leftMargin, offsetVirtualPadding, params.rightMargin, params.bottomMargin)
                lowVisionLayout.requestLayout()
            }
        }

    /**
     * Adds 15 dp, converted to pixels, to virtualPadding. For example, a padding of 40 px at a
     * density of 2 gives 40 + 30 = 70 px.
     */
    private val offsetVirtualPadding: Int
        get() {
            var padding = virtualPadding
            padding += SoldelioUtils.convertDpToPixel(15.0f, context).toInt()
            return padding
        }

    override fun onStart(
        lzFragment: BaseLzFragment,
        rootView: View
    ) {
        this.lzFragment = lzFragment
        lzFragment.childFragmentManager
        // In screen-reader mode the text panel replaces the map. Otherwise the map container's
        // visibility is left as it was.
        if (SoldelioUtils.isScreenReaderEnabled(context)) {
            lowVisionLayout.visibility = View.VISIBLE
            tilerMapContainer?.visibility = View.GONE
        } else {
            lowVisionLayout.visibility = View.GONE
        }

        // The map is made once; a later start keeps it rather than adding another.
        if (tilerMapContainer == null) {
            tilerMapContainer = TilerMapContainer(context)
            addView(tilerMapContainer, -1)
            // Delivery of the map goes to onMapReady, which does the style download and controller
            // setup.
            tilerMapContainer?.getMapAsync(this)
        }

    }

    /**
     * Stores the fix first, so the text and line updates below read the new location.
     */
    override fun onLocation(location: Location) {
        this.currentLocation = location
        if (SoldelioUtils.isScreenReaderEnabled(context)) {
            updateText()
        }
        else {
            if (tilerMapController != null) {
                updateVectorLines()
            }
        }
    }

    override fun onStep(
        index: Int,
        step: RoutingStep,
        tolerance: Double?
    ) {
        // Without a controller the index is kept in cachedStepIndex for onMapReady to replay; with
        // one, any cached index is dropped.
        val savedController = tilerMapController
        cachedStepIndex = if (savedController == null) index else null
        val placeId: String? = currentPlace?.id

        // Negative indices are clamped, so a call with -1 is stored as step 0.
        currentStepPair = Pair(Math.max(index, 0), step)

        currentTolerance = tolerance
        // Chooses a single floor only when the step starts inside a known place and floor;
        // otherwise all floors are shown.
        val floorSelection: FloorSelection = if (step.startInsideFloor != null && step.startInsidePlace != null) {
            // placesCache is keyed by place id; when that misses, the current place's institution
            // is used instead.
            val place = this.router?.route?.placesCache?.get(step.startInsidePlace)

             if (place != null) {
                 FloorSelection.Single(place.parentInstitution, step.startInsidePlace, step.startInsideFloor)
            }
             else {
                 FloorSelection.Single(currentPlace?.parentInstitution, step.startInsidePlace, step.startInsideFloor)
             }
        }
        else {
            FloorSelection.All
        }
        // Entering a different place reloads its floors, selects the step's floor and moves the
        // camera to the step start at zoom 22.
        if (placeId != step.startInsidePlace) {
            currentPlace = this.router?.route?.placesCache?.get(step.startInsidePlace)

            if (currentPlace != null) {
                tilerMapController?.setupFloors(currentPlace!!, false)
                tilerMapController?.setFloorSelection(floorSelection)
            }
            tilerMapController?.goToLatLng(step.startLocation.latitude,step.startLocation.longitude,22.0)
        }
        else {
            // Switch floors only when there is no selection yet or it differs from the step's floor
            val savedFloor = currentFloorSelection
            // For example, a saved Single with id "2" and a new Single with id "3" triggers a
            // switch. If both have id "2", only the line styles are refreshed.
            if (savedFloor == null || (floorSelection is FloorSelection.All && savedFloor is FloorSelection.Single ||
                        floorSelection is FloorSelection.Single && savedFloor is FloorSelection.All ||
                        floorSelection is FloorSelection.Single && savedFloor is FloorSelection.Single && floorSelection.id != savedFloor.id)) {
                tilerMapController?.setFloorSelection(floorSelection)
            }
            else {
                if (!SoldelioUtils.isScreenReaderEnabled(context)) {
                    if (tilerMapController != null) {
                        updateVectorLines()
                    }
                }
            }
        }
    }

    /**
     * Ignores repeats of the current selection. Otherwise it stores the floor and refreshes the
     * lines against it.
     */
    fun onFloor(floor: FloorSelection) {
        if (currentFloorSelection != floor) {
            currentFloorSelection = floor

            safeLet(router?.route, router?.route?.destination) { _, _ ->
                destinationMarker?.remove()
            }
            if (tilerMapController != null) {
                updateVectorLines()
            }
        }
    }

    /**
     * Requires a route with at least one step: route!! and first() throw otherwise. In
     * screen-reader mode the map is not built here.
     */
    override fun setRoute(
        router: Router,
        destinationLatLng: LatLng
    ) {
        this.router = router
        this.destinationLatLng = destinationLatLng
        if (SoldelioUtils.isScreenReaderEnabled(context)) {
            lowVisionLayout.visibility = View.VISIBLE
        }
        else {
            val savedController = tilerMapController
            if (savedController != null) {
                tilerMapContainer?.visibility = View.VISIBLE
                initializeMap(router, savedController)
            }
        }
        calibrationLayout.visibility = View.GONE

        recalculating = false
        // Set after initializeMap, which nulls currentStepPair, so the first step is restored.
        currentStepPair = Pair(0, router.route!!.steps.first())
    }

    /**
     * Unlike setRoute, this hides the text panel and runs onStep for step 0. That applies the
     * first step's place, floor and camera.
     */
    override fun setRoutePreview(
        router: Router,
        destinationLatLng: LatLng
    ) {
        this.router = router
        this.destinationLatLng = destinationLatLng

        val savedController = tilerMapController
        if (savedController != null) {
            initializeMap(router, savedController)
        }

        lowVisionLayout.visibility = View.GONE
        router.route?.let {
            onStep(0, it.steps.first(), currentTolerance)
        }
    }

    override fun hideCalibration() {
        calibrationArrow.visibility = View.GONE
    }

    /**
     * The map is shown for calibration and then hidden again when a screen reader is enabled,
     * leaving only the calibration panel.
     */
    override fun onCalibrating(calibrationResult: CalibrationResult) {
        lowVisionLayout.visibility = View.GONE
        tilerMapContainer?.visibility = View.VISIBLE
        calibrationLayout.visibility = View.VISIBLE

        if (SoldelioUtils.isScreenReaderEnabled(context)) {
            tilerMapContainer?.visibility = View.GONE
        }

        calibrationLayoutTitle.text = context.getText(R.string.calibrating)

        // Only an uncalibrated result carries a direction and a remaining angle for the message.
        if(calibrationResult is CalibrationResult.UNCALIBRATED) {
            calibrationText.text = getCalibrationMessage(calibrationResult)
        }
        updateCalibrationArrow(calibrationResult)
    }

    override fun onRoutingFinished() {
        finished = true
    }

    override fun onMapReady(map: MapboxMap) {

        // The style is applied asynchronously. The controller exists only inside the style
        // callback, so steps arriving before it are cached.
        storageRef.child(StyleUtils(context).mapStyleStorageRef()).downloadUrl.addOnSuccessListener {
            map.setStyle(it.toString()) {

                tilerMapController = tilerMapContainer?.onStyleLoaded(map)

                lzFragment?.lzActivity?.let {
                    tilerMapController?.activateLocationUpdates(it)
                }

                // Runs only when both a router and a controller exist. If setRoute came first, the
                // route is drawn here instead.
                safeLet(router, tilerMapController) { router, savedMapController ->
                    initializeMap(router, savedMapController)
                    // Replays the cached step against the route's steps. This throws if the route
                    // is null or the index is out of range.
                    cachedStepIndex?.let {
                        onStep(it, router.route!!.steps[it], currentTolerance)
                    }
                }
            }
        }
    }

    /**
     * Right maps to the right-hand string, and any other direction falls back to left. "%.0f"
     * rounds the angle, so 42.6 becomes "43".
     */
    private fun getCalibrationMessage(calibrationResult: CalibrationResult.UNCALIBRATED): String {
        val directionText = context.getString(
            when(calibrationResult.direction){
                CalibrationResult.Direction.Right -> R.string.relative_positions_right
                else -> R.string.relative_positions_left
            }
        )
        return context.getString(R.string.calibrate_message, String.format("%.0f", calibrationResult.remainingAngle), directionText)
    }

    /**
     * Returns early without a route. Otherwise it gives the router to the controller and rebuilds
     * the route line source.
     */
    internal fun initializeMap(router: Router, savedMapController: TilerMapController) {
        val route = router.route ?: return
        savedMapController.setRouter(router)
        if (!recalculating) {
            polylineSections.forEach { it.polyline}
            polylineSections.clear()
        }
        // Clearing these makes the next onStep treat the floor as unset and call
        // setFloorSelection.
        currentFloorSelection = null
        currentLocation = null
        currentStepPair = null

        val helper = NavigationHelper()
        val featureCollection = mutableListOf<Feature>()

        // One line feature per step, tagged with the floors it belongs to
        for(stepIndex in route.steps.drop(1).withIndex()) {
            val currentStep = stepIndex.value
            val overviewPoints = currentStep.polyline.overviewPoints
           // An elevator step is tagged only with its start floor. Other steps get their start and
           // end floors, and a set merges equal floors into one entry.
           val floors = if (!currentStep.elevatorStep) setOfNotNull(currentStep.startInsideFloor,currentStep.endInsideFloor) else setOfNotNull(currentStep.startInsideFloor)
            // Prefers the step's overview points. When there are none, the encoded polyline string
            // is decoded instead.
            val points = if (overviewPoints == null) {
                val polylinePoints = helper.decodePolyline(currentStep.polyline.points).map { Point.fromLngLat(it.longitude, it.latitude) }
                val lineString = LineString.fromLngLats(polylinePoints)
                lineString
            }
            else {
                val polylinePoints = overviewPoints.map { Point.fromLngLat(it.longitude, it.latitude)}
                val lineString = LineString.fromLngLats(polylinePoints)
                lineString
            }
            val feature = Feature.fromGeometry(points)
            // The floors are stored as a JSON array string, such as ["1","2"]. A step with no
            // floor is tagged ["outdoor"].
            if (floors.isNotEmpty()) {
                feature.addStringProperty("floors", Gson().toJson(floors.toList()))
            }
            else {
                feature.addStringProperty("floors", Gson().toJson(listOf("outdoor")))
            }
            feature.addNumberProperty("stepIndex", stepIndex.index)
            Timber.d(feature.properties().toString())
            featureCollection.add(feature)
        }
        savedMapController.setRoteSource(FeatureCollection.fromFeatures(featureCollection))

        if (route.steps.isNotEmpty()) {
            // Frames the first step's start and end points, centred on its start, converting to
            // the map library's LatLng type.
            savedMapController.zoomToLatLng(listOf(route.steps.first().startLocation, route.steps.first().endLocation).map { com.mapbox.mapboxsdk.geometry.LatLng(it.latitude, it.longitude) }, route.steps.first().startLocation.let {
                com.mapbox.mapboxsdk.geometry.LatLng(it.latitude, it.longitude)
            })
        }

        // Uses the first step's start place, falling back to its end place. The floors of that
        // place are loaded below.
        val placeID = route.steps.firstOrNull()?.startInsidePlace ?: route.steps.firstOrNull()?.endInsidePlace

        currentPlace = if (placeID != null) {
            route.placesCache[placeID]
        } else {
            null
        }
        if (currentPlace != null) {
            savedMapController.setupFloors(currentPlace!!, false)
        }
        // A floor change on the map updates the routing floor and then passes through onFloor,
        // which redraws the lines.
        tilerMapController?.onFloorSelectionChangeListener = object : FloorSelectionChangeListener{
            override fun onFloorSelectionChange(floorSelection: FloorSelection) {
                tilerMapController?.setRoutingFloor(floorSelection)
                onFloor(floorSelection)
            }
        }

        // Feeds the first step's start as a location carrying its place and floor, so the lines or
        // text update straight away.
        route.steps.firstOrNull()?.startLocation?.toLzLocation(placeId = route.steps.firstOrNull()?.startInsidePlace, floor = route.steps.firstOrNull()?.startInsideFloor)?.also {
            onLocation(it)
        }
    }

    private fun isCurrentFloor(currentFloorSelection: FloorSelection?, floor: String?): Boolean {
        if (currentFloorSelection == null) return false
        val currentFloor = when(currentFloorSelection) {
            is FloorSelection.Single -> currentFloorSelection.id
            else -> {
                null
            }
        }
        return currentFloor == floor
    }

    private fun isVisible(currentFloorSelection: FloorSelection?, visibleInFloors: Set<String>): Boolean {
        return when(currentFloorSelection){
            is FloorSelection.Single -> {
                visibleInFloors.contains(currentFloorSelection.id)
            }
            is FloorSelection.All -> {
                visibleInFloors.isEmpty()
            }
            else -> {
                false
            }
        }

    }

    private fun rotateCameraToOrientateRouting(points: List<Location>) {
        if (!gotFirstOrientationRotation && points.size > 2) return
        // bearingTo gives the initial bearing from the first point to the second, in degrees east
        // of true north. It is applied only when a current location exists.
        val heading = points[0].bearingTo(points[1]).toDouble()
        currentLocation?.let {
            tilerMapController?.setHeading(heading, it)
        }
        gotFirstOrientationRotation = true
    }

    /**
     * Does nothing while recalculating, without a controller, or when the step index is past the
     * end. For example, with 5 steps an index of 5 returns.
     */
    private fun updateVectorLines() {
        if (recalculating) return
        val savedMapController = tilerMapController ?: return
        val stepIndex = currentStepIndex ?: 0
        if (stepIndex >= (router?.route?.steps?.size ?: 0)) return
        val locationComponent = currentLocation
        val selection = currentFloorSelection
        savedMapController.updateLinesStyle(stepIndex, locationComponent, selection, router?.route?.steps)
        val status = router?.getRoutingStatus()
        // Line styles always update, but the camera turns toward the step only outside previewing
        // and calibration states.
        if (status !is Router.Status.PREVIEWING && status !is Router.Status.PRE_CALIBRATING && status !is Router.Status.CALIBRATING) {
            val nextLocation = currentStep?.endLocation
            val lastLocation = currentStep?.startLocation
            if (nextLocation != null && lastLocation != null) {
                rotateCameraToOrientateRouting(listOf(lastLocation.toLzLocation(placeId = currentStep?.startInsidePlace, floor = currentStep?.startInsideFloor), nextLocation.toLzLocation(placeId = currentStep?.endInsidePlace, floor = currentStep?.endInsideFloor)))
            }
        }
    }

    /**
     * Builds the screen-reader text. It returns early when the route has no destination.
     */
    private fun updateText() {
        Timber.i("updateText() method")
        val currentLocation = this.currentLocation
        val currentStep = this.currentStep
        val destLoc = router?.route?.destination ?: return

        val orientationInfo = if (currentLocation != null) {
            // A fix without a bearing takes the compass's last bearing, when there is one, before
            // computing orientation.
            if (!currentLocation.hasBearing()) {
                CompassDevice.getInstance(context).lastBearing?.let {
                    currentLocation.bearing = it.toFloat()
                }
            }
            SoldelioUtils(context).getOrientationByPreference(currentLocation.bearingTo(destLoc.lzLocation), currentLocation)
        }
        else {
            null
        }

        if (!finished) {
            // Until a location, a step and an orientation all exist, a waiting message is shown
            // instead.
            if (currentLocation == null || currentStep == null || orientationInfo == null) {
                lowVisionLayoutTitle.text = context.getText(R.string.please_wait)
                inRouteText.text = context.getText(R.string.searching_your_location)
                return
            }

            val tolerance = currentTolerance
            val stepRemainingDistance = currentLocation.distanceTo(currentStep.startLocation.toLzLocation())
            // Once the step start is reached (with 10% margin), measure to the step end instead
            val (remainingDistance, remainingAngle) = if (tolerance != null && stepRemainingDistance <= (tolerance * 1.1).toFloat()) {
                Pair(currentLocation.distanceTo(currentStep.endLocation.toLzLocation()), orientationInfo.orientation)
            }
            else {
                Pair(stepRemainingDistance, orientationInfo.orientation)
            }

            val facingDirectionText = if (currentLocation.hasBearing()) orientationInfo.movingOn() + " " else ""

            // When the user is on a different floor from the step start, and that floor is known
            // in the place cache, the text names the target floor instead of a distance.
            var nextCheckpointText = if (currentLocation is LzLocation && (currentLocation.floor != currentStep.startInsideFloor) && currentStep.startInsideFloor != null) {
                val floor = router?.route?.placesCache?.get(currentStep.startInsidePlace)?.innerFloors?.get(currentStep.startInsideFloor)
                 if (floor != null) {
                     context.getString(
                         R.string.next_checkpoint_floor,
                         this.router!!.route!!.placesCache[currentStep.startInsidePlace]!!.innerFloors!![currentStep.startInsideFloor]!!.targetFloorName
                     )
                 }
                 else {
                     val distanceText = NavigationHelper().distanceToString(SoldelioApp.appContext!!, remainingDistance.toDouble(), true)
                     context.getString(orientationInfo.nextCheckpoint(), distanceText, remainingAngle)
                 }
            } else {
                val distanceText = NavigationHelper().distanceToString(SoldelioApp.appContext!!, remainingDistance.toDouble(), true)
                context.getString(orientationInfo.nextCheckpoint(), distanceText, remainingAngle)
            }
            // Prefixes the facing direction only when the fix has a bearing.
            nextCheckpointText  = "$facingDirectionText$nextCheckpointText"

            inRouteText.text = nextCheckpointText
            lowVisionLayoutTitle.text = context.getString(R.string.on_route)

        }
        else {
            // After finishing, the distance and angle text appears only when the destination is
            // reachable from the current location; otherwise it is empty.
            val distanceText = if (currentLocation != null && destLoc.reachableFrom(currentLocation)) {
                if (orientationInfo != null) {
                    val helper = NavigationHelper()
                    val destLocInternal = helper.distanceToString(context, destLoc.getDistance(currentLocation), false)
                    val angle = orientationInfo.orientation
                    context.getString(orientationInfo.routingFinished(), destLocInternal, angle)
                }
                else {
                    ""
                }
            } else {
                ""
            }
            inRouteText.text = distanceText
            lowVisionLayoutTitle.text = context.getString(R.string.route_finished)

        }
    }

    /**
     * Each of these getters looks the view up again on every access, rather than caching it.
     */
    private val inRouteText: TextView
        get() = findViewById(R.id.in_route_text)

    private val calibrationText: TextView
        get() = findViewById(R.id.calibration_text)

    private val calibrationArrow: ImageView
        get() = findViewById(R.id.calibration_arrow)

    private val calibrationLayoutTitle: TextView
        get() = view.findViewById(R.id.calibration_layout_title)

    private val calibrationLayout: View
        get() = view.findViewById(R.id.calibration_layout)

    private val lowVisionLayout: View
        get() = view.findViewById(R.id.low_vision_layout)

    private val lowVisionLayoutTitle: TextView
        get() = view.findViewById(R.id.low_vision_layout_title)

    private val centerButton: LinearLayout
        get() = findViewById(R.id.center_button_layout)

    /**
     * Only an uncalibrated result shows and rotates the arrow; any other result hides the
     * calibration panel.
     */
    private fun updateCalibrationArrow(calibrationResult: CalibrationResult) {
        if (calibrationResult is CalibrationResult.UNCALIBRATED) {
            calibrationArrow.visibility = View.VISIBLE
            // Left turns rotate the other way round the circle. A 30° left remainder gives a
            // rotation of 330°, and a 30° right remainder gives 30°.
            val angle = if (calibrationResult.direction == CalibrationResult.Direction.Right) {
                calibrationResult.remainingAngle
            } else {
                360 - calibrationResult.remainingAngle
            }
            Timber.d(angle.toString())
            calibrationArrow.rotation = angle.toFloat()

        } else {
            calibrationLayout.visibility = View.GONE
        }
    }

    override fun onStop() {
        disposableCamera?.dispose()
    }

    companion object {
        const val TAG = "RoutingMapComponent"
    }
}

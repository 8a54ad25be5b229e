/*
 * Drives a Mapbox map that shows places, indoor floors, the user's location dot and a routing
 * path. Floor changes from the spinner, setFloorSelection and goToLocation all go through
 * setFloor, which updates the marker adapter, rewrites the filter of every style layer whose id
 * has the indoor prefix, refreshes the user dot and notifies the listener. setBaseFilters must run
 * once the style has loaded and before floors are drawn, because drawIndoorMap joins each indoor
 * layer's recorded base filter with the floor filter. User positions arrive on an Rx stream and
 * are pushed straight into the location component, whose own engine does nothing. Route lines live
 * in GeoJSON sources drawn by line layers under a lazily added breakpoint layer, and
 * updateLinesStyle rebuilds them for the current step index.
 */
package com.soldelio.lib

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.ContextCompat


import com.soldelio.R
import com.soldelio.data.InnerFloor
import com.soldelio.data.place.Place
import com.soldelio.data.routing.LzLocation
import com.soldelio.data.routing.PointLocation
import com.soldelio.data.routing.RoutingStep
import com.soldelio.lib.map.PlaceToTilerMarkerAdapter
import com.soldelio.lib.routing.Router
import com.soldelio.network.ConnectionsManager
import com.soldelio.network.LzFirebaseApi
import com.soldelio.ui.BaseLzActivity
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdate
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions
import com.mapbox.mapboxsdk.location.LocationComponentOptions
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.style.layers.FillLayer
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource

import io.reactivex.rxjava3.core.Observable

import com.mapbox.android.core.location.LocationEngine
import com.mapbox.android.core.location.LocationEngineCallback
import com.mapbox.android.core.location.LocationEngineRequest
import com.mapbox.android.core.location.LocationEngineResult

import io.reactivex.rxjava3.disposables.Disposable

import kotlin.properties.Delegates

import nz.co.trademe.mapme.annotations.MarkerAnnotation
import nz.co.trademe.mapme.mapbox.toMapBoxLatLng

import com.mapbox.mapboxsdk.style.expressions.Expression

/**
 * Context, spinner and location button are held only through weakReference delegates, so their
 * getters are nullable and methods return early or skip work when they come back null.
 */
class TilerMapController(
    context: Context,
    private val mapBox: MapboxMap,
    private val mapView: MapView,
    floorSelector: Spinner,
    currentLocation: ImageButton
) {
    /**
     * Called by setFloor with the new selection, and with All in place of null.
     */
    var onFloorSelectionChangeListener: FloorSelectionChangeListener? = null
    private val context: Context? by weakReference(context)
    /**
     * Most recent position, set from the stream and by goToLocation; setFloor, updateMapVisibility
     * and the location button reuse it.
     */
    private var lastLocation: Location? = null
    /**
     * Floors of the current place sorted by their index, filled by setupFloors; drawIndoorMap
     * looks up floor ids and base floors here.
     */
    private var floors: List<InnerFloor> = emptyList()
    private val floorSelector: Spinner? by weakReference(floorSelector)
    private val locationButton: ImageButton? by weakReference(currentLocation)
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Filter each indoor layer had in the style before this class touched it, keyed by layer id,
     * so each redraw can start again from the style's own filter instead of stacking on an earlier
     * floor filter.
     */
    private val layersBaseFilters: MutableMap<String, Expression> = mutableMapOf()
    /**
     * Selected floor, or null before any selection; updateUserDotVisibility compares the user's
     * floor against it.
     */
    var currentFloor: FloorSelection? = null
    /**
     * Only one stream subscription is kept; a new stream or deactivateLocationUpdates disposes the
     * previous one.
     */
    private var locationSubscription: Disposable? = null
    private var mapPlace: Place? = null
    /**
     * Copied from the place in setupFloors; when false, setFloor draws the indoor layers with an
     * empty floor id even for a single-floor selection.
     */
    private var showIndoorMaps: Boolean = false
    private var lzApi: LzFirebaseApi? = null
    private var connectionsManager: ConnectionsManager? = null

    /**
     * Passed to the activity by activateLocationUpdates; each new stream replaces the previous
     * subscription.
     */
    private val locationStreamListener = object : LocationStreamListener {
        override fun onLocationStreamObtained(stream: Observable<LzLocation>) {
            locationSubscription?.dispose()
            // Switches to the main thread because the map and views are touched in the subscriber,
            // and drops fixes whose latitude or longitude is NaN before they reach the map.
            locationSubscription = stream.observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .filter { loc ->
                    !loc.latitude.isNaN() && !loc.longitude.isNaN()
                }
                .subscribe { location ->
                    lastLocation = location
                    // Pushes the position only once the style is available, then re-checks whether
                    // the dot should show for the selected floor.
                    mapBox.getStyle {
                        mapBox.locationComponent.forceLocationUpdate(location)
                        updateUserDotVisibility(location)
                    }
                }
        }
    }

    // No-op engine: user positions are pushed to the location component from the location stream.
    private class CustomLocationEngine : LocationEngine {
        override fun getLastLocation(callback: LocationEngineCallback<LocationEngineResult>) {

        }

        override fun removeLocationUpdates(callback: LocationEngineCallback<LocationEngineResult>) {

        }

        override fun requestLocationUpdates(request: LocationEngineRequest, callback: LocationEngineCallback<LocationEngineResult>, looper: Looper?) {

        }

        override fun removeLocationUpdates(pendingIntent: PendingIntent?) {

        }

        override fun requestLocationUpdates(request: LocationEngineRequest, pendingIntent: PendingIntent?) {

        }
    }

    /**
     * Swapping the adapter clears the old one's markers, attaches the new one to this map and
     * refreshes it; assigning null only clears the old one.
     */
    var placeToMarkerAdapter: PlaceToTilerMarkerAdapter? by Delegates.observable(
        null as PlaceToTilerMarkerAdapter?
    ) { _, old, adapter ->
        old?.clear()
        adapter?.attach(mapView, mapBox)
        adapter?.notifyDataSetChanged()
    }
    fun setRouter(router: Router?) {
        this.router = router
    }
    /**
     * Empty until getBreakpointLayerID adds the anchor layer.
     */
    private var breakpointLayerID = ""
    /**
     * Extra route filters keyed by route layer id, written by setLevelFilters; a missing key means
     * that route layer is not filtered by floor.
     */
    val levelFilters: MutableMap<String, Expression> = mutableMapOf()
    private var router: Router? = null
    /**
     * Kept so setupFloors can unregister the previous place's camera-idle listener before adding a
     * new one.
     */
    private var cameraIdleListener: MapboxMap.OnCameraIdleListener? = null

    /**
     * Builds one filter for the floor and applies it to every indoor layer. Floor ids to match
     * start with the floor and its base floor, then the router adds the floor of each upcoming
     * place that differs from the map place. Example: floor f1 with base floor f0 and a router
     * returning (f3, placeB) gives f1, f0, f3 as floor keys and the map place id plus placeB as
     * place ids.
     */
    private fun drawIndoorMap(floorID: String) {
        val style = mapBox.style ?: return
        val currentFloorSteps = listOfNotNull(
            floors.firstOrNull { it.id == floorID }?.id,
            floors.firstOrNull { it.id == floorID }?.baseFloor
            ).toMutableList()

        // Uses a fallback id when no place is set, so the list is never empty and last() below is
        // safe.
        val currentPlaceIds = mutableListOf(mapPlace?.id ?: "-")
        router?.let { router ->
            router.getNextFloorsAndPlaces().filter {
                // filter runs over the whole list before forEach adds anything, so last() is
                // always the map place id here and only steps in other places are kept.
                it.second != currentPlaceIds.last()
            }.forEach { floor ->
                currentPlaceIds.add(floor.second)
                currentFloorSteps.add(floor.first)
            }
        }


        val currentFloor = floors.firstOrNull { it.id == floorID }

        // One equality test per floor key, OR-ed on the next line.
        val isPlaceFilterEqualIDFilters = currentFloorSteps.map { Expression.eq(Expression.get("floor_key"), Expression.literal(it)) } // lz place -> lz floors filter

        // A public place on any of these floors
        val filterLargePlaces = Expression.all(Expression.any(*isPlaceFilterEqualIDFilters.toTypedArray()), Expression.get("public_place")) // lz place -> lz floors filter


        // Each test checks that the feature's is_subplace value differs from one of the collected
        // place ids; the any below passes if at least one of them differs.
        val isSubPlaceFilters = currentPlaceIds.map { Expression.neq(Expression.get("is_subplace"), Expression.literal(it)) }
        val isSubPlaceFiltersAny = Expression.any(*isSubPlaceFilters.toTypedArray())
        // Small places only match when their show_in_floor equals the selected floor id.
        val isFloorFilter = Expression.eq(Expression.get("show_in_floor"), Expression.literal(currentFloor?.id ?: "")) //lz place filter, shall always belong to an lz floor
        val filterSmallPlacesInThisFloor = Expression.all(isSubPlaceFiltersAny, isFloorFilter)


        // A feature shows if it is a public place on one of the floors or a small place on this
        // floor.
        val filter = Expression.any(  //lz filter
            filterLargePlaces, filterSmallPlacesInThisFloor
        )

        // Layers without the indoor prefix keep their filter; the base filter is OR-ed in so
        // features the style already showed stay visible.
        val layerList = style.layers
        for (layer in layerList) {
            if (layer.id.startsWith(INDOOR_PREFIX_LAYER)) {
                when (layer) {
                    is FillLayer -> layer.setFilter(
                        Expression.any(
                            layersBaseFilters[layer.id],
                            filter
                        )
                    )
                    is LineLayer -> layer.setFilter(
                        Expression.any(
                            layersBaseFilters[layer.id],
                            filter
                        )
                    )
                    is SymbolLayer -> layer.setFilter(
                        Expression.any(
                            layersBaseFilters[layer.id],
                            filter
                        )
                    )
                }
            }
        }
    }

    /**
     * Adds the anchor fill layer to the style on the first call and returns its id from then on;
     * route layers and the location dot are inserted below it, which fixes their stacking order
     * against later layers.
     */
    private fun getBreakpointLayerID(): String {
        if (breakpointLayerID == "") {
            //Add a breakpoint layer. aka id = breakpoint.
            mapBox.style?.addLayer(FillLayer("breakpoint", ""))
            breakpointLayerID = "breakpoint"
        }
        return breakpointLayerID
    }

    /**
     * Returns the bounds to fit the camera to, or null when there is nothing to frame. When the
     * user is within the distance limit of the locations' center, or is on the place, every
     * location is also mirrored through the user and the user is added, so the user ends up in the
     * middle of the box.
     */
    private fun getLatLngBounds(
        otherLocations: List<LatLng>,
        userLocation: LatLng?,
        minDiagonalDistance: Double = 0.0,
        userIsOnPlace: Boolean = false
    ): LatLngBounds? {
        // Reflects a point through the user's position. Example: user (10.000, 20.000) and point
        // (10.002, 20.001) give (9.998, 19.999).
        fun getOppositeToUser(userLocation: LatLng, position: LatLng): LatLng {
            val lat = 2 * userLocation.latitude - position.latitude
            val long = 2 * userLocation.longitude - position.longitude
            return LatLng(lat, long)
        }

        val positions = otherLocations.toMutableList()
        if (positions.isEmpty()) {
            return null
        }


        // With two or more locations the center is the center of their box; with one it is that
        // location.
        if (userLocation != null) {
            // center of the locations, or the unique location
            val centerLocations = if (positions.size > 1) {
                val bounds = LatLngBounds.Builder().apply {
                    positions.forEach { include(it) }
                }.build()
                bounds.center
            } else positions.first()
            // LatLng.distanceTo gives meters, so this compares against the 350 m limit.
            if (centerLocations.distanceTo(userLocation) < MAX_INCLUDE_USER_POSITION_DISTANCE_M || userIsOnPlace){
                //if we include the user pos, we also add every position mirrored around the user
                positions.addAll(
                    positions.map { position -> getOppositeToUser(userLocation, position) }
                )
                positions.add(userLocation)
            }
        }


        val bounds = LatLngBounds.Builder().apply {
            positions.forEach {
                include(it)
            }
        }

        // Bounds are only built from two or more points; a single location with no user nearby
        // returns null and the camera does not move.
        return if (positions.size > 1) bounds.build() else null
    }

    fun goToLatLng(lat: Double, lng: Double, zoom: Double = 15.0) {
        mapBox.setCameraPosition(
            CameraPosition.Builder()
                .target(LatLng(lat, lng))
                .zoom(zoom)
                .build()
        )
    }

    /**
     * Null selection never matches; a single selection matches its own id and All matches only a
     * null floor.
     */
    private fun isCurrentFloor(currentFloor: FloorSelection?, floor: String?): Boolean {
        return if (currentFloor == null) {
            false
        } else {
            when (currentFloor){
                is FloorSelection.Single -> {
                    floor == currentFloor.id
                }
                FloorSelection.All -> floor == null
            }
        }
    }

    private fun setBreakpointLayerID(breakpointLayerID: String) {
        if(this.breakpointLayerID != "breakpoint") throw AssertionError("This value cna only be equal to 'breakpoint'")
        this.breakpointLayerID = breakpointLayerID
    }

    /**
     * Central path for floor changes. The dot is re-checked against the stored position, the
     * marker adapter gets the selection or All for null, and indoor layers are redrawn for the
     * chosen floor only when it is a single floor and the place shows indoor maps.
     */
    internal fun setFloor(floorSelection: FloorSelection?) {
        currentFloor = floorSelection
        lastLocation?.let {
            updateUserDotVisibility(it)
        }
        placeToMarkerAdapter?.floorSelection = floorSelection ?: FloorSelection.All
        if (floorSelection is FloorSelection.Single && showIndoorMaps) {
            drawIndoorMap(floorSelection.id)
        } else {
                drawIndoorMap("")
        }

        // Null is reported as All, so listeners always get a selection.
        onFloorSelectionChangeListener?.onFloorSelectionChange(floorSelection ?: FloorSelection.All)
    }

    /**
     * An empty id removes all three route filters so route lines show on every floor; any other id
     * makes each route layer keep only features whose floors property contains that id.
     */
    private fun setLevelFilters(floorId: String) {
        if (floorId == "") {
            levelFilters.remove("route_next_steps")
            levelFilters.remove("route_prev_steps")
            levelFilters.remove("route_current_steps")
            return
        } else {
            levelFilters["route_next_steps"] = Expression.`in`(
                Expression.literal(floorId),
                Expression.get("floors")
            )
            levelFilters["route_prev_steps"] = Expression.`in`(
                Expression.literal(floorId),
                Expression.get("floors")
            )
            levelFilters["route_current_steps"] = Expression.`in`(
                Expression.literal(floorId),
                Expression.get("floors")
            )
        }

    }

    /**
     * Runs on camera idle for the current place. At zoom 13 or more the floor selector shows if
     * the place has floors, and a place with indoor maps loses its marker so the indoor drawing
     * replaces it; below 13 the selector hides and the marker is added back.
     */
    private fun updateMapVisibility(place: Place) {
        val zoomLevel = mapBox.cameraPosition.zoom
        if (zoomLevel >= 13) {
            floorSelector?.visibility = if (place.innerFloors.isNotEmpty()) View.VISIBLE else View.GONE
            //find the place in our places and remove it, so the indoor map is shown instead of its marker.

            placeToMarkerAdapter?.apply {
                // Only acts while the place still has a marker, so the floor is not reapplied on
                // every camera idle.
                if (!this.places.any{ it.id == place.id}) return@apply //place not among the markers, so skip
                if (! place.showIndoorMaps) return@apply //this place has no indoor map, so keep its marker

                // Assigning a new list on the adapter drops the marker for this place.
                places = places.filter { it.id != place.id }

                //force set the floor, so the indoor map content and the floor selector get updated.
                currentFloor?.let { setFloor(it) }

            }
            // Re-checks the dot now that the selector may have become visible.
            updateUserDotVisibility(lastLocation)

        } else {
            floorSelector?.visibility = View.GONE
            updateUserDotVisibility(null)
            placeToMarkerAdapter?.apply {
               if (places.any{ it.id == place.id}) return@apply //this place already in

                // Adds the marker back at most once, guarded by the id check above.
                places += place
           }
        }
    }

    /**
     * Enables the dot when location permission is granted and a position is known, and disables it
     * only when an indoor location lies inside the map place, the floor selector is showing, the
     * location has a floor and that floor differs from the selected single floor. Example: user on
     * floor 2 with floor 1 selected hides the dot, and with All selected the cast gives null,
     * which never equals 2, so it hides too. With a null position nothing is changed.
     */
    internal fun updateUserDotVisibility(location: Location?) {

        val locationPlugin = mapBox.locationComponent
        val context = context ?: return
        val authManager = SoldelioUtils(context)
        if (authManager.checkLocationPermission() && location != null) {
            //inside the map place, with the floor selector shown, only show the dot on the user's floor.

            var activated = true
            if (location is LzLocation){
                if (mapPlace?.containsLatLng(location.toLatLng()) == true){
                    if (floorSelector?.let { it.visibility != View.GONE } == true){
                        if (location.floor != null){
                            activated = (currentFloor as? FloorSelection.Single)?.id == location.floor
                        }
                    }
                }
            }

            locationPlugin.setLocationComponentEnabled(activated)
        }
    }

    /**
     * The activity delivers the stream to locationStreamListener, which subscribes to it.
     */
    fun activateLocationUpdates(lzActivity: BaseLzActivity) {
        lzActivity.requestLocationStream(locationStreamListener)
    }

    fun cancelConnections() {
        placeToMarkerAdapter?.cancelConnections()
    }

    var selectedPlace: Place?
        get() = placeToMarkerAdapter?.selectedPlace
        set(value) {
            placeToMarkerAdapter?.selectedPlace = value
        }

    fun centerOnPlace(place: Place) {
        mapBox.setCameraPosition(
            CameraPosition.Builder()
                .target(
                    LatLng(place.latitude, place.longitude)
                )
                .zoom(18.0)
                .build()
        )
    }

    fun clear() {
        placeToMarkerAdapter?.clear()
    }

    /**
     * Stops pushing positions to the map; activateLocationUpdates can start them again.
     */
    fun deactivateLocationUpdates() {
        locationSubscription?.dispose()
        locationSubscription = null
    }

    /**
     * An indoor location with a floor first switches to that floor and becomes the last known
     * position; every location then centers the camera at zoom 22.
     */
    fun goToLocation(location: Location) {
        // if location is an lz location, we select its floor
        if (location is LzLocation) {
            if (location.floor != null) {
                setFloor(
                    FloorSelection.Single(
                        placeId = location.building!!,
                        id = location.floor!!
                    )
                )
                lastLocation = location
            }
        }
        mapBox.setCameraPosition(
            CameraPosition.Builder()
                .target(
                    LatLng(location.latitude, location.longitude)
                )
                .zoom(22.0)
                .build()
        )
    }

    /**
     * Records each indoor layer's current filter, or a fallback expression when it has none, so
     * drawIndoorMap can OR it with the floor filter. Calling it after drawIndoorMap has run would
     * record the floor filter as the base.
     */
    fun setBaseFilters() {
        val style = mapBox.style ?: return
        for (layer in style.layers
            .filter {
                it.id.startsWith(INDOOR_PREFIX_LAYER)
            }
        ) {
            when (layer) {
                is FillLayer -> layersBaseFilters[layer.id] =
                    layer.filter ?: Expression.neq(
                        Expression.literal(""),
                        ""
                    )
                is LineLayer -> layersBaseFilters[layer.id] =
                    layer.filter ?: Expression.neq(
                        Expression.literal(""),
                        ""
                    )
                is SymbolLayer -> layersBaseFilters[layer.id] =
                    layer.filter ?: Expression.neq(
                        Expression.literal(""),
                        ""
                    )
            }
        }
    }

    /**
     * Tapping the button jumps to the last known position and does nothing before one has arrived.
     */
    fun setButtons() {
        // set listener to go to last location
        locationButton?.setOnClickListener {
            lastLocation?.let {
                goToLocation(it)
            }
        }
    }

    /**
     * A single floor moves the spinner to the matching item in FloorAdapter, if any, before
     * applying it; All is applied without touching the spinner.
     */
    fun setFloorSelection(floorSelection: FloorSelection) {
        if (floorSelection is FloorSelection.Single){
            val floorItem =  floorSelector?.selectedItem as? InnerFloor
            val selectedFloorID = floorItem?.id
            floorSelector?.adapter.let {
                (it as? FloorAdapter)?.apply {
                    items.withIndex().firstOrNull {
                        it.value.id == floorSelection.id
                    }?.let { // a floor with that code exists
                        floorSelector?.setSelection(it.index)
                    }
                }
            }
            setFloor(floorSelection)
        }else if (floorSelection is FloorSelection.All){
            setFloor(floorSelection)
            onFloorSelectionChangeListener?.onFloorSelectionChange(floorSelection)
        }
    }

    /**
     * Animates the camera to the location facing the given bearing.
     */
    fun setHeading(bearing: Double, location: Location) {
        val cameraUpdate: CameraUpdate = CameraUpdateFactory.newCameraPosition(
            CameraPosition.Builder()
                .target(LatLng(location.latitude, location.longitude))
                .bearing(bearing)
                .build()
        )
        mapBox.animateCamera(cameraUpdate)
    }

    /**
     * Activates the location component with CustomLocationEngine, so positions only arrive through
     * forceLocationUpdate from the stream, and places the dot below the breakpoint layer. The
     * component is enabled here only when both fine and coarse permission are granted.
     */
    fun setLocationComponent() {
        val locationComponent = mapBox.locationComponent
        context?.also { context ->
                val compassDevice = CompassDevice.getInstance(context)
                compassDevice.hasSensors()
                val componentStylingOptions = LocationComponentOptions.builder(context)
                    .layerBelow(getBreakpointLayerID())
                    .build()

                // Needs a loaded style, so this must run after the map style has been set.
                val constants = LocationComponentActivationOptions.Builder(context, mapBox.style!!)
                    .locationEngine(CustomLocationEngine())
                    .locationComponentOptions(componentStylingOptions).build()
                constants?.let { locationComponent.activateLocationComponent(it) }
            }
            locationComponent.setRenderMode(4)


        if (ContextCompat.checkSelfPermission(
                context!!,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED && (ContextCompat.checkSelfPermission(
                context!!,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED)
        ) {
            locationComponent.setLocationComponentEnabled(true)
        }
    }

    /**
     * Removes the two route layers before swapping the route source, because the layers read from
     * it; updateLinesStyle adds the layers back. A null collection leaves the map unchanged.
     */
    fun setRoteSource(routeSteps: FeatureCollection?) {
        if (routeSteps != null){
            mapBox.style.also { mapStyle ->
                mapStyle?.getLayer("route_next_steps")
                    ?.also {
                        mapStyle?.removeLayer(it)
                    }
                mapStyle?.getLayer("route_prev_steps")
                    ?.also {
                        mapStyle?.removeLayer(it)
                    }
                mapStyle?.removeSource("route")
                mapStyle?.addSource(
                    GeoJsonSource("route", routeSteps)
                )
            }
        }
    }

    /**
     * Only a single floor changes the route filters; All keeps the current ones.
     */
    fun setRoutingFloor(floorSelection: FloorSelection) {
        if (floorSelection is FloorSelection.Single)
        setLevelFilters(floorSelection.id)
    }


    /**
     * Same items as the spinner's list; setFloorSelection searches them to find the spinner
     * position for a floor id.
     */
    open class FloorAdapter(context: Context, val items: List<InnerFloor>) : ArrayAdapter<InnerFloor>(
        context, R.layout.spinner_simple_item, items
    ) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val tv = super.getView(position, convertView, parent) as TextView
            tv.setTextColor(Color.BLACK)
            return tv
        }
    }

    /**
     * Null on write keeps the current selection; null on read means the spinner is gone.
     */
    var selectedFloorIndex: Int?
        get() = floorSelector?.selectedItemPosition
        set(value){
            if (value != null) floorSelector?.setSelection(value)
        }


    /**
     * Loads a place's floors into the spinner. Each floor gets the key it is stored under as its
     * id, floors are ordered by index, and picking an item applies that floor through setFloor; a
     * place without floors hides the spinner and selects All.
     */
    fun setupFloors(floorPlace: Place, isNewPlace: Boolean) {
        mapPlace = floorPlace
        showIndoorMaps = floorPlace.showIndoorMaps
        val context = this.context ?: return
        //set the id of all floors
        floorPlace.innerFloors.forEach { (id, floor) ->
            floor.id = id
        }
        // Only a new place with floors replaces the camera-idle listener, so zoom changes keep
        // updating marker and selector visibility for that place.
        if (isNewPlace && floorPlace.innerFloors.isNotEmpty()) {
            // Only the newest place's listener stays.
            cameraIdleListener?.let { mapBox.removeOnCameraIdleListener(it) }
            cameraIdleListener = MapboxMap.OnCameraIdleListener {
                updateMapVisibility(floorPlace)
            }.also { mapBox.addOnCameraIdleListener(it) }
        }

        floors = floorPlace.innerFloors.values.sortedBy { floor -> floor.index }

        if (floors.isNotEmpty()) {
            floorSelector?.visibility = View.VISIBLE
            floorSelector?.adapter = FloorAdapter(context, floors.toMutableList())
            floorSelector?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    safeLet(
                        floorPlace.id,
                        (parent?.selectedItem as? InnerFloor)?.id
                    ) { placeID, floorID ->
                        setFloor(
                            FloorSelection.Single(
                                institutionId = floorPlace.parentInstitution,
                                placeId = placeID,
                                id = floorID)
                        )
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }
        } else {
            floorSelector?.visibility = View.GONE
            setFloor(FloorSelection.All)
        }

        if (isNewPlace) {
            // Applies the visibility rules once for the current zoom without waiting for the
            // camera to go idle.
            updateMapVisibility(floorPlace)
        }
    }

    /**
     * Redraws the route for the given step. Steps at or after stepIndex go in the next layer,
     * earlier ones in the previous layer, each limited to the floor filter. For an indoor user
     * position the current step is split at the user's nearest point on it into a part behind and
     * a part ahead.
     */
    fun updateLinesStyle(stepIndex: Int,
                           userLocation: Location?,
                           currentFloor: FloorSelection?,
                           routeSteps: List<RoutingStep>?,
    ) {

            val locationFloor = userLocation as? LzLocation
            val style = mapBox.style ?: return
            val context = context ?: return
            // filter the route by the selected floor, else by the user's floor.
            if (currentFloor is FloorSelection.Single){
                // A selected single floor filters the route; otherwise the user's floor is used,
                // with outdoor as the fallback when neither is known.
                setLevelFilters(currentFloor.id)
            }else{
                setLevelFilters(locationFloor?.floor ?: "outdoor")
            }


            // Old layers are removed before new ones with the same ids are added.
            safeLet(style.getLayer("route_next_steps"), style.getLayer("route_prev_steps")){ nextLayer, prevLayer ->
                style.removeLayer(nextLayer)
                style.removeLayer(prevLayer)
            }

            // stepIndex is a number property on each route feature.
            val filterNext = if (levelFilters.containsKey("route_next_steps")){
                Expression.all(
                    Expression.gte(Expression.get("stepIndex"), stepIndex),
                    levelFilters["route_next_steps"]
                )
            }else{
                Expression.gte(Expression.get("stepIndex"), stepIndex)
            }
            style.addLayerBelow(
                LineLayer("route_next_steps", "route")
                    .withProperties(
                        PropertyFactory.lineCap("round"),
                        PropertyFactory.lineJoin("round"),
                        PropertyFactory.lineWidth(10f),
                        PropertyFactory.lineColor(ContextCompat.getColor(context, R.color.aqua_marine)),
                        PropertyFactory.lineOffset(-1.0f)
                    ).withFilter(filterNext), getBreakpointLayerID()
            )

            val filterPrev = if (levelFilters.containsKey("route_prev_steps")){
                Expression.all(
                    Expression.lt(Expression.get("stepIndex"), stepIndex),
                    levelFilters["route_prev_steps"]
                )
            }else{
                Expression.lt(Expression.get("stepIndex"), stepIndex)
            }
            style.addLayerBelow(
                LineLayer("route_prev_steps", "route")
                    .withProperties(
                        PropertyFactory.lineCap("round"),
                        PropertyFactory.lineJoin("round"),
                        PropertyFactory.lineWidth(10f),
                        PropertyFactory.lineColor(ContextCompat.getColor(context, R.color.grey_86)),
                        PropertyFactory.lineOffset(-1.0f)
                    ).withFilter(filterPrev),
                getBreakpointLayerID()
            )

            // Any return inside this block leaves updateLinesStyle itself, so setLocationComponent
            // at the end runs only when the current step has been split and drawn.
            val routingUserDot = locationFloor?.let { locationFloor ->
                val navigationHelper = NavigationHelper()
                // No step at this index ends the redraw here.
                val currRouteStep = routeSteps?.getOrNull(stepIndex) ?: return
                // Uses the step's overview points if present, else decodes the encoded polyline.
                val overviewPoints = currRouteStep.polyline.overviewPoints
                    ?: run {
                        navigationHelper.decodePolyline(currRouteStep.polyline.points)
                            .map {
                                PointLocation(
                                    latitude = it.latitude,
                                    longitude = it.longitude
                                )
                            }
                    }
                //transform the points to a linestring feature
                val points = overviewPoints.map { pointLocation ->
                    com.mapbox.geojson.Point.fromLngLat(
                        pointLocation.longitude,
                        pointLocation.latitude
                    )
                }

                val lineString= LineString.fromLngLats(points);
                val floorKey = locationFloor.floor ?: ""
                val geoJsonFeature = Feature.fromGeometry(lineString)
                    .apply {
                        addStringProperty("floors", floorKey)
                        addNumberProperty("stepIndex", stepIndex)
                    }
                // split the step in two at the user's projection on it.

                var locationOnStep = Location("test")
                // idx and minDistance track the segment whose projection of the user is nearest.
                var idx = 0
                var minDistance = Float.MAX_VALUE
                // One segment per pair of neighboring points; with fewer than two points the loop
                // does not run.
                for (i in 0..points.size-2) {
                    val startOfStep = Location("").also {
                        it.latitude = points[i].latitude()
                        it.longitude = points[i].longitude()
                    }
                    val endOfStep = Location("").also {
                        it.latitude = points[i+1].latitude()
                        it.longitude = points[i+1].longitude()
                    }
                    NavigationHelper().getProjectionToSegment(startOfStep, endOfStep, locationFloor).let {
                        val distance = locationFloor.distanceTo(it)
                        // Using <= lets a later segment win a tie, so the split moves forward
                        // along the step.
                        if (distance <= minDistance){
                            locationOnStep = it
                            minDistance = distance
                            //idx is the start of the segment the user is projected on
                            idx = i
                        }
                    }
                }

                // The placeholder provider survives only if no segment was checked.
                if (locationOnStep.provider == "test") return //no segment to project the user on


                // Behind runs from the first point up to the start of the nearest segment, then to
                // the projection. Example: points P0 to P3 with idx 1 give P0, P1, projection
                // behind and P3, P2, projection ahead.
                val segBehindUser = points.subList(fromIndex = 0, toIndex = idx+1)
                    .plus(element = Point.fromLngLat(locationOnStep.longitude, locationOnStep.latitude))
                // The ahead part is reversed so that both lines end at the projection.
                val segAheadOfUser = points.subList(fromIndex = idx+1, toIndex = points.size)
                    .reversed()
                    .plus(element = Point.fromLngLat(locationOnStep.longitude, locationOnStep.latitude))

                val behindLineString = LineString.fromLngLats(segBehindUser);
                val behindFeature = Feature.fromGeometry(behindLineString)
                    .apply {
                        addStringProperty("isBehind", "yes")
                        addStringProperty("floors", floorKey)
                    }
                val aheadLineString= LineString.fromLngLats(segAheadOfUser)
                val aheadFeature = Feature.fromGeometry(aheadLineString)
                    .apply {
                        // The empty isBehind value is what the ahead filter below matches, telling
                        // the two features apart in one source.
                        addStringProperty("isBehind", "")
                        addStringProperty("floors", floorKey)
                    }
                // must remove it in case it has been already added

                style.getLayer("current_step_behind")?.let { layerBehindUser ->
                    style.removeLayer(layerBehindUser)
                }
                style.getLayer("current_step_ahead")?.let { layerAheadOfUser ->
                    style.removeLayer(layerAheadOfUser)
                }

                // The layers reading current_step are removed above, before the source is
                // replaced.
                style.removeSource("current_step")
                style.addSource(
                    GeoJsonSource("current_step",
                        FeatureCollection.fromFeatures(listOf(behindFeature, aheadFeature))
                    )
                )
                val behindUserFilter = if (levelFilters.containsKey("route_current_steps")){
                    Expression.all(
                        Expression.eq(Expression.get("isBehind"), Expression.literal("yes")),
                        levelFilters["route_current_steps"]
                    )
                }else{
                    Expression.eq(Expression.get("isBehind"), Expression.literal("yes"))
                }
                style.addLayerBelow(
                    LineLayer("current_step_behind", "current_step")
                        .withProperties(
                            PropertyFactory.lineCap("round"),
                            PropertyFactory.lineJoin("round"),
                            PropertyFactory.lineWidth(10f),
                            PropertyFactory.lineColor(ContextCompat.getColor(context, R.color.grey_86)),
                            PropertyFactory.lineOffset(-1.0f)
                        ).withFilter(behindUserFilter), getBreakpointLayerID()
                )

                val aheadOfUserFilter = if (levelFilters.containsKey("route_current_steps")){
                    Expression.all(
                        Expression.eq(Expression.get("isBehind"), Expression.literal("")),
                        levelFilters["route_current_steps"]
                    )
                }else{
                    Expression.eq(Expression.get("isBehind"), Expression.literal(""))
                }
                style.addLayerBelow(
                    LineLayer("current_step_ahead", "current_step")
                        .withProperties(
                            PropertyFactory.lineCap("round"),
                            PropertyFactory.lineJoin("round"),
                            PropertyFactory.lineWidth(10f),
                            PropertyFactory.lineColor(ContextCompat.getColor(context, R.color.aqua_marine)),
                            PropertyFactory.lineOffset(-1.0f)
                        ).withFilter(aheadOfUserFilter), getBreakpointLayerID()
                )
            }
            routingUserDot ?: return
            // Reactivates the location component so the dot stays below the breakpoint layer after
            // the route layers were added.
            setLocationComponent()

    }

    /**
     * Eases the camera to fit the points plus the start with 10 pixels of padding.
     */
    fun zoomToLatLng(latLngList: List<LatLng>, startLocation: LatLng){
        LatLngBounds.Builder().includes(latLngList).include(startLocation).build()?.also {
            it ->
            mapBox.easeCamera(CameraUpdateFactory.newLatLngBounds(it, 10));
        }
    }
    fun zoomToVisibleMarkers(uLocation: LatLng? = null, minDiagonalDistance: Double, userIsOnPlace: Boolean = false) {
        // Posted to the main thread handler, so the marker list is read after pending work on that
        // thread has run.
        handler.post {

            val placeAdapter = placeToMarkerAdapter ?: return@post

            var editions =
                placeAdapter.getAnnotations().filterIsInstance<MarkerAnnotation>().toMutableList()

            // Needs two or more markers, or one marker with a user position, to frame a box.
            if (editions.size > 1 || uLocation != null){
                val markerLoc = editions.map {it.latLng}.map { it.toMapBoxLatLng() }
                val boundingBox = getLatLngBounds(markerLoc, uLocation, minDiagonalDistance, userIsOnPlace)
                boundingBox?.let {
                        it ->
                    mapBox.easeCamera(CameraUpdateFactory.newLatLngBounds(it, 55));
                }
            }
        }
    }

    fun setupMapRequests(lzApi: LzFirebaseApi, connectionsManager: ConnectionsManager) {
        this.lzApi = lzApi
        this.connectionsManager = connectionsManager
    }

    companion object {
        /**
         * Style layers whose ids start with this prefix are the indoor layers filtered by floor.
         */
        private const val INDOOR_PREFIX_LAYER = "indoor-"
        /**
         * Limit in meters between the user and the markers' center for including the user when
         * framing markers.
         */
        private const val MAX_INCLUDE_USER_POSITION_DISTANCE_M = 350
    }
}

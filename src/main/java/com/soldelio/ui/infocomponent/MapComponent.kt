/*
 * Shows one place on an embedded map inside a place info screen, and takes touch gestures away
 * from a scrolling parent while a finger is down. initialize stores the place and tour, then
 * builds a fresh TilerMapContainer and requests its map asynchronously. onMapReady downloads a
 * style URL from Firebase Storage and applies it, and only inside the style callback does it
 * obtain the TilerMapController that every later step relies on. Floors come first from the tour's
 * parent place, or else from the cached parent place combined with the first location update,
 * which can also select the user's current floor. Lifecycle calls are forwarded to the container
 * and controller, and clear and onStop drop pending subscriptions.
 */
package com.soldelio.ui.infocomponent

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.Toast
import com.google.common.base.Optional
import com.google.firebase.storage.FirebaseStorage
import com.soldelio.R
import com.soldelio.data.place.Place
import com.soldelio.data.place.PlaceItem
import com.soldelio.data.routing.LzLocation
import com.soldelio.data.web.Tour
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.StyleUtils
import com.soldelio.lib.TilerMapController
import com.soldelio.lib.cache.LzCache
import com.soldelio.lib.map.PlaceToTilerMarkerAdapter
import com.soldelio.ui.BaseLzFragment
import com.soldelio.ui.TilerMapContainer
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable

class MapComponent(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), PlaceInfoComponent,
    OnMapReadyCallback {
    private var place: Place? = null
    var tilerMapContainer: TilerMapContainer? = null
    private var asyncMapInProgress = false
    var tour: Tour? = null
    override var baseFragment: BaseLzFragment? = null
    override var isProperty: Boolean = false
    val disposables = CompositeDisposable()
    var tilerMapController: TilerMapController? = null
    private val storageRef = FirebaseStorage.getInstance().reference

    companion object {
        const val MAP_FRAGMENT_TAG = "MAP_TAG"
        /**
         * Passed as minDiagonalDistance to both zoomToVisibleMarkers calls in onMapReady.
         */
        const val MIN_DIAGONAL_ZOOM_DISTANCE = 100.0
    }

    init {
        orientation = VERTICAL
    }

    /**
     * When a screen reader is on, the map is destroyed and the component hidden, so onMapReady
     * never runs and tilerMapController stays null. Otherwise getMapAsync calls back onMapReady on
     * this component.
     */
    private fun initializeTilerMap(container: TilerMapContainer) {
        if (!SoldelioUtils.isScreenReaderEnabled(context)) {
            container.getMapAsync(this)
            visibility = VISIBLE
        } else {
            container.destroyMap()
            tilerMapContainer = null
            visibility = GONE
        }
    }

    /**
     * Returns false only when the controller does not exist yet, and true whether or not floors
     * exist, so callers treat true as "floors handled". The second setupFloors argument is true
     * when the drawn place is the floor place itself.
     */
    internal fun trySetUpFloors(floorPlace: Place, drawnPlace: Place): Boolean {
        val floors = floorPlace.innerFloors
        val indoorMaps = floorPlace.indoorMaps.values
        if (tilerMapController == null) return false
        tilerMapController?.setupFloors(floorPlace, drawnPlace.id == floorPlace.id)
        if (floors.isNotEmpty()) {
            // Example: floors with index 2, 0 and 1 sort to 0, 1, 2, so if the drawn place lies on
            // the floor with index 1, position 1 is selected.
            val sortedFloors = floors.values.sortedBy { it.index }

            // Select the first floor that contains the drawn place, defaulting to the lowest one
            val selectedFloor =
                sortedFloors.indexOfFirst {
                    drawnPlace.inFloor.contains(it.id) ||
                        drawnPlace.innerFloors.containsKey(it.id)
                }
            // indexOfFirst returns -1 when no floor matches, which falls back to position 0, the
            // lowest floor.
            tilerMapController?.selectedFloorIndex = if (selectedFloor < 0) 0 else selectedFloor
            return true
        }
        // A place without inner floors still resets the selection to 0.
        tilerMapController?.selectedFloorIndex = 0
        return true
    }

    /**
     * Each call creates and adds a new container, and destroys the previous container's map first.
     */
    fun addTilerMap() {
        // Destroy the tiler map container, if applicable
        tilerMapContainer?.destroyMap()
        tilerMapContainer = TilerMapContainer(context)
        addView(tilerMapContainer)
        tilerMapContainer?.let { container -> initializeTilerMap(container) }
    }

    /**
     * baseFragment is nulled as well, so any later callbacks skip location activation.
     */
    override fun clear() {
        place = null
        tilerMapContainer?.clear()
        disposables.clear()
        tilerMapContainer = null
        removeAllViews()
        baseFragment = null
    }

    /**
     * Always returns true, so the event counts as consumed no matter what the children did with
     * it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN ->
                // Tell ScrollView to pause intercepting touch events from children
                // so that MapComponent can intercept touches
                parent.requestDisallowInterceptTouchEvent(true)
            MotionEvent.ACTION_UP ->
                // Done handling/intercepting touches, return control to ScrollView
                parent.requestDisallowInterceptTouchEvent(false)
        }
        super.dispatchTouchEvent(ev)
        return true
    }

    override fun initialize(place: Place, tour: Tour?, showInfo: Boolean, mode: Int) {
        this.tour = tour
        this.place = place
        addTilerMap()
    }

    override fun onLowMemory() {
        super<PlaceInfoComponent>.onLowMemory()
        this.tilerMapContainer?.onLowMemory()
    }

    /**
     * Does nothing when no place has been set. tilerMapController is assigned only after the style
     * has loaded, so until then the controller calls in onResume and onPause have no effect.
     */
    override fun onMapReady(map: MapboxMap) {
        place?.let { place ->
            storageRef.child(StyleUtils(context).mapStyleStorageRef()).downloadUrl
                .addOnSuccessListener {
                map.setStyle(
                    it.toString()
                ) {
                    map.setPrefetchZoomDelta(1)
                    // Now that the style is loaded, set up the controller and the place marker
                    tilerMapController = tilerMapContainer?.onStyleLoaded(map)
                    baseFragment?.lzActivity?.let { activity ->
                        tilerMapController?.activateLocationUpdates(activity)
                    }

                    updateTilerMapView()
                    tilerMapController?.centerOnPlace(place)
                    // Set to true by the tour path here, or later by the cache path, and it
                    // decides whether the cache path runs at all.
                    var floorsSet = false
                    tour?.parentPlaceInstance?.let { parentPlace ->
                        floorsSet = trySetUpFloors(parentPlace, place)
                    }
                    tilerMapController?.placeToMarkerAdapter = PlaceToTilerMarkerAdapter(context, listOf(place))
                    tilerMapController?.zoomToVisibleMarkers(minDiagonalDistance = MIN_DIAGONAL_ZOOM_DISTANCE)
                    // Example: a room with parentId "B", parentType "Place" and no inner floors
                    // uses "B". A building that has its own floors uses its own id.
                    val parentId = if (place.parentId != null && place.parentType == "Place" && place.innerFloors.isEmpty()) place.parentId
                    else place.id
                    (baseFragment?.lzActivity?.expService?.locationStream)?.let { locationManager ->
                        val placeCache = LzCache.placeCache
                        // Runs only when the tour's parent place did not already set up floors.
                        if (!floorsSet && parentId != null) {
                            val placeStream: Observable<Optional<Place>> =
                                placeCache[parentId]
                            // combineLatest emits once both the location stream and the cached
                            // place have emitted, and take(1) keeps only that first pair.
                            val fetchStream =
                                Observable.combineLatest(locationManager, placeStream) { lzLoc, optPlace: Optional<Place> ->
                                    Pair(
                                        lzLoc,
                                        optPlace
                                    )
                                }
                            disposables.add(
                                fetchStream.take(1).subscribe(
                                    { pair ->
                                        val lzLoc: LzLocation = pair.first
                                        val optPlace: Optional<Place> = pair.second
                                        if (optPlace.isPresent) {
                                            floorsSet =
                                                trySetUpFloors(
                                                    optPlace.get() as Place,
                                                    place
                                                )
                                        }
                                        // The floor choice and the zoom that includes the user run
                                        // when floors are still unset, or when the shown place is
                                        // its own parent.
                                        if (!floorsSet || parentId == place.id) {
                                            var currentLoc: LzLocation? = null
                                            lzLoc?.let {
                                                // The location is used only when its building id
                                                // equals parentId, meaning the user is inside the
                                                // building being shown.
                                                if (it.building == parentId) currentLoc = lzLoc
                                            }
                                            // Select the floor the user is on when inside the shown building
                                            currentLoc?.let { current ->
                                                tilerMapController?.let {
                                                    val sortedFloors = optPlace.get().innerFloors.values.sortedBy { it.index }
                                                    it.selectedFloorIndex = sortedFloors.indexOfFirst { current.floor == it.id }
                                                }
                                                true
                                            }
                                            // userIsOnPlace is true only when the building matched
                                            // above. Any error in the stream is recorded through
                                            // analytics instead of being thrown.
                                            tilerMapController?.zoomToVisibleMarkers(uLocation = LatLng(lzLoc), minDiagonalDistance = MIN_DIAGONAL_ZOOM_DISTANCE, userIsOnPlace = currentLoc != null)
                                        }
                                    }
                                ) { t -> LzCountlyAnalytics.getInstance().recordThrowable(t) }
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onPause() {
        tilerMapController?.deactivateLocationUpdates() // Stop listening for location
        tilerMapContainer?.onPause()
    }

    override fun onResume() {
        // Without location permission, a toast is shown and the method returns before the
        // container or location updates are resumed.
        if (!SoldelioUtils(context).checkLocationPermission()) {
            Toast.makeText(context, R.string.error_location_permission_not_granted, Toast.LENGTH_LONG)
                .show()
            return
        }
        this.tilerMapContainer?.onResume()
        baseFragment?.lzActivity?.let { tilerMapController?.activateLocationUpdates(it) }
    }

    override fun onStop() {
        super<PlaceInfoComponent>.onStop()
        // Disposes the one-shot floor subscription, so a location that arrives after stopping no
        // longer changes the map.
        disposables.clear()
        this.tilerMapContainer?.onStop()
    }

    /**
     * Uses the same parentId rule as onMapReady, and sets up the cached parent's floors as if they
     * were the drawn place. Does nothing until both the controller and the place exist.
     */
    fun updateTilerMapView() {
        this.tilerMapController?.let { controller ->
            place?.let { place ->
                val parentId = if (place.parentId != null && place.parentType == "Place" && place.innerFloors.isEmpty()) place.parentId
                else place.id
                parentId?.let {
                    LzCache.placeCache[parentId].subscribe { optPlace ->
                        if (optPlace.isPresent) {
                            controller.setupFloors(optPlace.get() as Place, true)
                        }
                    }
                }
            }
        }
    }
}

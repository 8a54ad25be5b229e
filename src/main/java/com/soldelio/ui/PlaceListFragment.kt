/*
 * Runs a place list screen whose subclasses supply the loaders. The first location from the
 * activity's stream starts every loader at once, or after a timeout the provider's last known
 * location does, and their answers are gathered on the UI thread until all have replied. The
 * merged, deduplicated places then fill the RecyclerView adapter and the map markers, and the
 * markers are drawn by whichever finishes last, the load or the map style. Later locations only go
 * to the adapter. The load flags outlive the view, so a rebuilt view shows the cached places
 * without loading again, while an unfinished load is dropped in onStop and started again on the
 * next start.
 */
package com.soldelio.ui

import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.storage.FirebaseStorage
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.soldelio.R
import com.soldelio.data.DynamicOrder
import com.soldelio.data.adapter.PlaceListAdapter
import com.soldelio.data.adapter.PlaceViewHolder
import com.soldelio.data.place.Place
import com.soldelio.data.routing.LzLocation
import com.soldelio.lib.LocationStreamListener
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.MultipleLocationProvider
import com.soldelio.lib.PlaceListListener
import com.soldelio.lib.PlaceLoader
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.StyleUtils
import com.soldelio.lib.TilerMapController
import com.soldelio.lib.map.PlaceToTilerMarkerAdapter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * A list of places (with a map of them when no screen reader is on), fed by the place loaders a
 * subclass creates. Loading starts once the user's location is known, since most loaders search
 * around it and the list shows distances; later locations re-sort the list. Tapping a place opens
 * its information.
 */
abstract class PlaceListFragment : BaseLzFragment(), PlaceViewHolder.PlaceListClickListener,
    OnMapReadyCallback {

    /**
     * Replaced by a new adapter on every showPlaces call; null until places have been shown once.
     */
    var adapter: PlaceListAdapter? = null
        protected set

    /**
     * All the places the loaders gave, once every loader has answered.
     */
    var places: List<Place> = emptyList()
        protected set

    /**
     * The latest user location; set before createPlaceLoaders is called.
     */
    lateinit var mLastLocation: Location
        protected set

    /**
     * Id of the place the listed places belong to, if any.
     */
    var parentId: String? = null

    /**
     * Whether the map's first zoom keeps the user's location in view along with the places.
     */
    var includeLocationOnFirstZoom = true

    /**
     * Whether places are grouped into sections (with and without indoor navigation).
     */
    open val shouldEnableSections: Boolean = false

    /**
     * Read only when an adapter is built, so a change takes effect at the next showPlaces and not
     * on the current list.
     */
    open var placesSortedBy: DynamicOrder = DynamicOrder.location

    /**
     * The loaders of the current load; startLoading's callbacks compare against this exact list
     * instance to ignore answers from a load that was dropped or replaced since.
     */
    private var loaders: List<PlaceLoader> = emptyList()
    /**
     * loadStarted keeps the timeout and the stream from both starting a load, loadedAll marks
     * places cached beyond the view's life, and loadFailed remembers whether every loader failed
     * so a rebuilt view shows the same message.
     */
    private var loadStarted = false
    private var loadedAll = false
    private var loadFailed = false
    private var locationDisposable: Disposable? = null
    /**
     * Main-thread handler that carries only the location timeout, so clearing all of its callbacks
     * in onStop cancels just that.
     */
    private val handler = Handler(Looper.getMainLooper())

    private var mapContainer: TilerMapContainer? = null
    private var mapController: TilerMapController? = null

    abstract fun createPlaceLoaders(baseLzActivity: BaseLzActivity): Collection<PlaceLoader>

    /**
     * Whether each row shows the distance to the place.
     */
    open fun getShouldShowDistances(): Boolean = true

    /**
     * Sets the title shown while the places load.
     */
    open fun setTitle() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setExplorationFeatures(BaseLzActivity.EXPLORATION_FEATURE_ALL, false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_places, container, false)
        view.findViewById<RecyclerView>(R.id.places_recycler_view).layoutManager =
            LinearLayoutManager(context)
        setUpMap(view)
        if (loadedAll) {
            view.findViewById<View>(R.id.connection_lost_message).visibility =
                if (loadFailed) View.VISIBLE else View.GONE
            showPlaces(view)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Run here and not in onCreateView, because the fragment's view property is only set after
        // onCreateView returns, and onLoadedAllPlaces reads it.
        if (loadedAll) {
            onLoadedAllPlaces()
        }
    }

    override fun onStart() {
        super.onStart()
        if (!loadedAll) {
            setTitle()
            // Without a location in time the list still loads, from the last known location.
            handler.postDelayed({
                // If the stream already started the load within the timeout, this does nothing.
                if (!loadStarted) {
                    onNewLocation(context?.let { MultipleLocationProvider.getInstance(it).lastLocation }
                        ?: Location(""))
                }
            }, LOCATION_TIMEOUT_MS)
        }
        // Requested even when everything is loaded, so later locations still reach the adapter.
        lzActivity?.requestLocationStream(object : LocationStreamListener {
            override fun onLocationStreamObtained(stream: Observable<LzLocation>) {
                // A second stream from the activity replaces the earlier subscription rather than
                // adding another.
                locationDisposable?.dispose()
                locationDisposable = stream
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ location -> onNewLocation(location) },
                        { err -> LzCountlyAnalytics.getInstance().recordThrowable(err) })
            }
        })
    }

    override fun onResume() {
        super.onResume()
        mapContainer?.onResume()
    }

    override fun onPause() {
        mapContainer?.onPause()
        super.onPause()
    }

    override fun onStop() {
        handler.removeCallbacksAndMessages(null)
        locationDisposable?.dispose()
        locationDisposable = null
        // An unfinished load is dropped and starts again on the next start.
        if (!loadedAll) {
            // Emptying loaders makes late callbacks of the dropped load fail their identity check,
            // and clearing loadStarted lets the next location start a fresh load.
            loaders.forEach { it.stopLoad() }
            loaders = emptyList()
            loadStarted = false
        }
        mapContainer?.onStop()
        super.onStop()
    }

    override fun onDestroyView() {
        mapController?.deactivateLocationUpdates()
        mapController = null
        mapContainer?.onDestroy()
        mapContainer = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        loaders.forEach { it.stopLoad() }
        super.onDestroy()
    }

    /**
     * The first call starts loading; every later call only hands the location to the adapter.
     */
    private fun onNewLocation(location: Location) {
        mLastLocation = location
        if (!loadStarted) {
            startLoading()
        } else {
            adapter?.updateLocation(location)
        }
    }

    private fun startLoading() {
        // Without an activity nothing starts and loadStarted stays false, so the next location
        // tries again.
        val activity = lzActivity ?: return
        loadStarted = true
        val newLoaders = createPlaceLoaders(activity).toList()
        loaders = newLoaders
        // Having no loaders counts as a successful empty load, so the empty message shows rather
        // than the connection message.
        if (newLoaders.isEmpty()) {
            onPlacesLoaded(emptyList(), false)
            return
        }
        // pending counts loaders still to answer and failures those that erred, both changed only
        // inside runOnUiThread. With three loaders and one error, pending goes 3, 2, 1, 0 and the
        // places show with failed false; only three errors make failed true.
        val results = ArrayList<Place>()
        var pending = newLoaders.size
        var failures = 0
        for (loader in newLoaders) {
            loader.load(object : PlaceListListener {
                override fun onPlaceListObtained(places: List<Place>) {
                    activity.runOnUiThread {
                        // A load dropped in onStop or replaced by a newer one holds a different
                        // list than loaders, so its answer is discarded here.
                        if (loaders !== newLoaders) return@runOnUiThread
                        places?.let { results.addAll(it) }
                        if (--pending == 0) onPlacesLoaded(results, failures == newLoaders.size)
                    }
                }

                override fun onError() {
                    activity.runOnUiThread {
                        if (loaders !== newLoaders) return@runOnUiThread
                        failures++
                        if (--pending == 0) onPlacesLoaded(results, failures == newLoaders.size)
                    }
                }
            })
        }
    }

    /**
     * Places without an id are compared as whole objects, so two id-less places both stay unless
     * they are equal; among places sharing an id, the first one in arrival order is kept.
     */
    private fun onPlacesLoaded(loaded: List<Place>, failed: Boolean) {
        // The same place may come from several loaders.
        places = loaded.distinctBy { it.id ?: it }
        loadedAll = true
        loadFailed = failed
        // With no view yet, the places wait in the fields and onCreateView shows them later.
        view?.let {
            it.findViewById<View>(R.id.connection_lost_message).visibility =
                if (failed) View.VISIBLE else View.GONE
            showPlaces(it)
        }
        onLoadedAllPlaces()
    }

    private fun showPlaces(view: View) {
        val context = context ?: return
        // Places set through onNewPlaces can arrive before any location, so the adapter may get
        // none.
        val location = if (::mLastLocation.isInitialized) mLastLocation else null
        val newAdapter = PlaceListAdapter(context, places, this, location, shouldEnableSections)
        newAdapter.showDistance = getShouldShowDistances()
        newAdapter.sortBy = placesSortedBy
        adapter = newAdapter
        view.findViewById<RecyclerView>(R.id.places_recycler_view).adapter = newAdapter
        // Markers appear here only if the map style has already loaded; otherwise the style
        // callback in onMapReady draws them.
        showPlacesOnMap()
    }

    /**
     * Called once all the places are in; the base shows the list, or the empty message when there
     * are none.
     */
    open fun onLoadedAllPlaces() {
        val view = view ?: return
        view.findViewById<View>(R.id.places_progress_bar).visibility = View.GONE
        view.findViewById<View>(R.id.empty).visibility = if (places.isEmpty()) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.places_recycler_view).visibility =
            if (places.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Replaces the listed places, for lists whose content changes while shown (search results).
     */
    fun onNewPlaces(places: List<Place>) {
        // Marking the load as started keeps a later location from running loaders over the given
        // places.
        loaders.forEach { it.stopLoad() }
        loadStarted = true
        onPlacesLoaded(places, false)
    }

    override fun listClicked(view: View, place: Place, pos: Int) {
        adapter?.let {
            val section = it.getSectionForPlace(place)
            it.setSelectedItem(section, it.getPositionInSectionForPlace(section, place))
        }
        // A list inside an event passes that event's id on to the info screen; other lists pass
        // null.
        openNewContentFragment(PlaceInfoFragment.makeInstance(place, (this as? EventRelatedFragment)?.eventId))
    }

    private fun setUpMap(view: View) {
        val context = context ?: return
        val frame = view.findViewById<LinearLayout>(R.id.map_frame)
        // The map tells a screen reader user nothing the list does not.
        if (SoldelioUtils.isScreenReaderEnabled(context)) {
            frame.visibility = View.GONE
            return
        }
        // The container is created only here, so with a screen reader on, mapContainer stays null
        // and every map lifecycle call is skipped.
        val container = TilerMapContainer(context)
        frame.addView(container, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
        mapContainer = container
        container.getMapAsync(this)
    }

    override fun onMapReady(map: MapboxMap) {
        val context = context ?: return
        // The style URL is fetched from Firebase Storage each time the map is ready; if that fails
        // no listener runs, and the map gets no style, controller or markers.
        FirebaseStorage.getInstance().reference.child(StyleUtils(context).mapStyleStorageRef()).downloadUrl
            .addOnSuccessListener { uri ->
                map.setStyle(uri.toString()) {
                    // The view may have been destroyed while the style loaded, which leaves
                    // mapContainer null.
                    val container = mapContainer ?: return@setStyle
                    val controller = container.onStyleLoaded(map)
                    mapController = controller
                    lzActivity?.let { controller.activateLocationUpdates(it) }
                    showPlacesOnMap()
                }
            }
    }

    private fun showPlacesOnMap() {
        val controller = mapController ?: return
        val context = context ?: return
        // Until every loader has answered, places is still empty and there is nothing to mark.
        if (!loadedAll) return
        controller.placeToMarkerAdapter = PlaceToTilerMarkerAdapter(context, places)
        // The user's location joins the zoom only when the flag allows it and a location has
        // arrived; otherwise the markers alone set the area.
        val userLocation = if (includeLocationOnFirstZoom && ::mLastLocation.isInitialized)
            LatLng(mLastLocation.latitude, mLastLocation.longitude) else null
        controller.zoomToVisibleMarkers(userLocation, MIN_DIAGONAL_ZOOM_DISTANCE)
    }

    companion object {
        /**
         * Search radius, in meters, for places of a general category around the user.
         */
        const val RADIUS_GENERAL = 1000.0

        /**
         * Passed to zoomToVisibleMarkers as the smallest diagonal distance of the zoomed area.
         */
        private const val MIN_DIAGONAL_ZOOM_DISTANCE = 100.0
        /**
         * How long onStart waits for a streamed location before falling back to the provider's
         * last known one.
         */
        private const val LOCATION_TIMEOUT_MS = 5000L
    }
}

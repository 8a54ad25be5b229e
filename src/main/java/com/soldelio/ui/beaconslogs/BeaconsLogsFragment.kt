/*
 * Shows a live list of beacon log entries above a map, and lets the user drop named markers on the
 * map while logging runs. onCreateView binds the view model and the list. onResume creates the map
 * container once per view and subscribes the service streams. onMapReady loads the map style, then
 * creates the controller and marks the map ready. Changes of place or map readiness both call
 * updateTilerMapView, which loads floors and message points for the current place. onPause drops
 * the stream subscriptions and resets the camera fit, so the next resume subscribes again and
 * recenters once.
 */
package com.soldelio.ui.beaconslogs

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.storage.FirebaseStorage
import com.soldelio.R
import com.soldelio.data.place.Place
import com.soldelio.databinding.FragmentBeaconsLogsBinding
import com.soldelio.lib.FloorSelection
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.StyleUtils
import com.soldelio.lib.TilerMapController
import com.soldelio.lib.cache.LzCache
import com.soldelio.lib.safeLet
import com.soldelio.ui.BaseLzFragment
import com.soldelio.ui.TilerMapContainer
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.kotlin.subscribeBy
import nz.co.trademe.mapme.mapbox.MapboxAnnotationFactory
import timber.log.Timber

class BeaconsLogsFragment : BaseLzFragment(), OnMapReadyCallback {
    private val beaconsLogsViewModel: BeaconsLogsViewModel by viewModels()
    private val factory = MapboxAnnotationFactory()
    private lateinit var binding: FragmentBeaconsLogsBinding
    private var tilerMapContainer: TilerMapContainer? = null
    /**
     * Holds the stream subscriptions made in onResume; onPause clears it so each resume starts a
     * fresh set.
     */
    private var disposable = CompositeDisposable()
    var tilerMapController: TilerMapController? = null
    private val storageRef = FirebaseStorage.getInstance().reference
    /**
     * Becomes true only inside the style-loaded callback, so the first camera move waits until the
     * controller exists.
     */
    private var isMapReady = false
    /**
     * Last place seen in area readings; comparing against it skips reloading floors on every
     * reading.
     */
    private var place: Place? = null
    /**
     * Makes the camera jump to a location only once per resume; onPause sets it back to false.
     */
    private var initialFit = false

    /**
     * Nothing is logged or drawn until the user confirms a name in the dialog; a dismissed dialog
     * leaves no marker.
     */
    private fun addLocationMarker(lat: Double, lng: Double, map: MapboxMap) {
        val point = nz.co.trademe.mapme.LatLng(lat, lng)
        val icon = BitmapFactory.decodeResource(resources, R.drawable.ic_ubicacion_roja)

        NewMarkerDialog { name ->
            // Log marker
            val markerLine =
                MarkerLine(System.currentTimeMillis() / 1000, name, LatLng(lat, lng))
            beaconsLogsViewModel.markersFile.writeNewLine(markerLine.toString())

            // Creating the marker through the shared factory lets removeMarkersFromMap clear it
            // later with factory.clear.
            factory.createMarker(point, icon, null).addToMap(map, requireContext())
        }.also {
            it.show(childFragmentManager, "NewMarkerDialog")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Timber.d("OnCreateView")

        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_beacons_logs,
            container,
            false
        )

        // Null when the activity or its service is absent; the view model receives it either way.
        val locationStream = lzActivity?.expService?.locationStream
        beaconsLogsViewModel.lzLocationStream = locationStream

        binding.vm = beaconsLogsViewModel
        // Without a lifecycle owner the layout's LiveData bindings would not update.
        binding.lifecycleOwner = this

        binding.listItems.adapter = BeaconLogAdapter()
        binding.listItems.layoutManager = LinearLayoutManager(requireContext())

        // Each emission replaces the adapter's whole list and redraws every row.
        beaconsLogsViewModel.beaconLog.observe(viewLifecycleOwner) {

            (binding.listItems.adapter as? BeaconLogAdapter)?.let { adapter ->
                adapter.data = it
                adapter.notifyDataSetChanged()
            }
        }

        return binding.root
    }

    override fun onMapReady(map: MapboxMap) {

        // Bails out when detached, because requireContext below would throw.
        context ?: return

        // The style is read from a Firebase Storage download URL; only the success path is
        // handled, so if the URL never resolves the map stays unstyled and isMapReady stays false.
        val mapStyleTask =
            storageRef.child(StyleUtils(requireContext()).mapStyleStorageRef()).downloadUrl

        mapStyleTask.addOnSuccessListener { styleUri ->
            // Load the style
            map.setStyle(
                styleUri.toString()
            ) {
                // The controller exists only from here on; the container may already be null if
                // the view was destroyed meanwhile.
                tilerMapController = tilerMapContainer?.onStyleLoaded(map)
                lzActivity?.let { activity ->
                    tilerMapController?.activateLocationUpdates(activity)
                    activity.expService?.getLastLocation()?.let {
                        tilerMapController?.goToLocation(it)
                    }
                }
                // Covers the case where the place arrived before the style, since
                // updateTilerMapView does nothing without a controller.
                updateTilerMapView()
                isMapReady = true
            }
        }

        // Returning true consumes the click; while logging is stopped the click passes through to
        // the map.
        map.addOnMapClickListener { latLng ->

            if (beaconsLogsViewModel.isLoggingRunning) {
                addLocationMarker(latLng.latitude, latLng.longitude, map)
                true
            } else {
                false
            }
        }

        beaconsLogsViewModel.showSnackBar.observe(viewLifecycleOwner) {
            if (it) {
                Snackbar.make(binding.root, "Log upload successfully", Snackbar.LENGTH_SHORT)
                    .show()
            }
        }

        // Both dialog callbacks forward the entered name to handleSendLogs.
        binding.fblSendLogs.setOnClickListener {
            val dialog =
                UploadLogsDialog(
                    { name ->
                        beaconsLogsViewModel.handleSendLogs(name)
                    },
                    {
                        beaconsLogsViewModel.handleSendLogs(it)
                    })

            dialog.show(childFragmentManager, "upload logs")

            // Markers are cleared as soon as the dialog opens, not after the upload finishes.
            removeMarkersFromMap(map)
        }

        // Tiler Map
        beaconsLogsViewModel.mapLatLngAsLiveData.observe(viewLifecycleOwner) { location ->
            location?.let {
                // Runs only for the first non-null location after the map is ready in this resume;
                // later locations do not move the camera.
                if (isMapReady && !initialFit) {
                    initialFit = true
                    tilerMapController?.goToLocation(location)
                    // A floor is selected only when the location has both floor and building, and
                    // the building is used as the place id.
                    safeLet(location.floor, location.building) { floor, placeID ->
                        location.floor?.let {
                            tilerMapController?.setFloorSelection(
                                FloorSelection.Single(
                                    placeId = placeID,
                                    id = floor
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    private fun removeMarkersFromMap(map: MapboxMap) {
        factory.clear(map)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        tilerMapController = null
        // Reset so a new view waits for its own style load before using the map.
        isMapReady = false
        tilerMapContainer?.onDestroy()
        tilerMapContainer = null
    }

    override fun onPause() {
        super.onPause()
        tilerMapController?.deactivateLocationUpdates()
        tilerMapContainer?.onPause()
        disposable.clear()
        // Lets the next resume fit the camera again.
        initialFit = false
    }

    override fun onResume() {
        super.onResume()

        // The container is created and added once per view, so the map is requested only then
        // and onMapReady runs once per view.
        if (tilerMapContainer == null) {
            tilerMapContainer = TilerMapContainer(requireContext())
            val mapFrame = view?.findViewById<LinearLayout>(R.id.map_frame)
            mapFrame?.addView(tilerMapContainer)
            tilerMapContainer?.getMapAsync(this)
        }
        tilerMapContainer?.onResume()

        // Runs on every resume, because onPause cleared the previous subscriptions.
        lzActivity?.let { context ->
            //Gets us the place
            tilerMapController?.activateLocationUpdates(context)
            // Each chain waits for the first true from explorationConnectedStream and then
            // switches to one service stream. Because of take(1), later connection changes do not
            // restart it. Errors are only recorded.
            context.explorationConnectedStream
                .filter { it }
                .take(1)
                .flatMap { context.expService!!.explorationScopeStream }
                .subscribeBy(
                    onError = { LzCountlyAnalytics.getInstance().recordThrowable(it) },
                    onNext = {
                        beaconsLogsViewModel.onExplorationScope(it)
                    }).addTo(disposable)
            context.explorationConnectedStream
                .filter { it }
                .take(1)
                .flatMap { context.expService!!.getBeaconsStream() }
                .subscribeBy(
                    onError = { LzCountlyAnalytics.getInstance().recordThrowable(it) },
                    onNext = { beaconList ->
                        beaconsLogsViewModel.onBeaconList(beaconList)
                    }).addTo(disposable)
            context.explorationConnectedStream
                .filter { it }
                .take(1)
                .flatMap { context.expService!!.areaReadingsStream() }
                .subscribeBy(
                    onError = { LzCountlyAnalytics.getInstance().recordThrowable(it) },
                    onNext = { optionalAreaReading ->

                        val currPlace = optionalAreaReading.orNull()?.accessiblePlaceNode?.place
                        if (currPlace != place) {
                            place = optionalAreaReading.orNull()?.accessiblePlaceNode?.place
                            beaconsLogsViewModel.onPlace(place)
                            updateTilerMapView()
                        }
                    }).addTo(disposable)

            context.explorationConnectedStream
                .filter { it }
                .take(1)
                .flatMap { context.expService!!.locationStream }
                .subscribeBy(
                    onError = { LzCountlyAnalytics.getInstance().recordThrowable(it) },
                    onNext = { location ->
                        beaconsLogsViewModel.onLocation(location)
                    }).addTo(disposable)
        }
    }

    /**
     * Needs both a controller and a place. It is called after the style loads and after each place
     * change, so whichever comes last triggers the setup.
     */
    fun updateTilerMapView() {
        tilerMapController?.let { tilerMapController ->
            place?.let { place ->

                val thePlaceId =
                    if (place.parentId != null && place.innerFloors.isEmpty()) {
                        place.parentId // inner floor
                    } else {
                        place.id
                    }
                thePlaceId?.let {
                    // Floors are set up only when the cached place is present; an absent result is
                    // ignored.
                    LzCache.placeCache
                        .get(it)
                        .subscribe({ placeOptional ->
                            if (placeOptional.isPresent) {
                                tilerMapController.setupFloors(
                                    placeOptional.get() as Place,
                                    true
                                )
                            }
                        }) { LzCountlyAnalytics.getInstance().recordThrowable(it) }

                    // Message points are looked up under the same resolved id and handed to the
                    // view model as the optional result.
                    LzCache.messagePointFromParentPlaceCache
                        .get(it)
                        .subscribe({ optional ->
                            beaconsLogsViewModel.onMessagePoints(optional)
                        }) { LzCountlyAnalytics.getInstance().recordThrowable(it) }
                }
            }
        }
    }
}

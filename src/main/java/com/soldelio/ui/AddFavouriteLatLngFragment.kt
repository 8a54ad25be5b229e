/*
 * Lets the user pick a favourite place by tapping a map or typing coordinates, then
 * reverse-geocodes them and opens PlaceEditionFragment for the returned place. The map container
 * is created on resume, and its onMapReady callback resolves a style URL from Firebase Storage.
 * Once that style loads, it obtains a controller that follows location updates and centres on the
 * last known location. A map tap drops a marker and fills the two text fields, so the save button
 * works only from what the fields contain. Lifecycle calls are forwarded to the container, and the
 * controller and container are released with the view.
 */
package com.soldelio.ui

import android.graphics.BitmapFactory
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.storage.FirebaseStorage
import com.soldelio.R
import com.soldelio.data.LocationAcquiredFromGeocoding
import com.soldelio.lib.LocationToAddressGeocodingCallback
import com.soldelio.lib.StyleUtils
import com.soldelio.lib.TilerMapController
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.mapbox.mapboxsdk.maps.Style

import nz.co.trademe.mapme.LatLng as MapmeLatLng

import nz.co.trademe.mapme.mapbox.MapboxAnnotationFactory

class AddFavouriteLatLngFragment : BaseLzFragment(), OnMapReadyCallback {
  private val storageRef = FirebaseStorage.getInstance().reference

  var mapContainer: TilerMapContainer? = null
  var mapController: TilerMapController? = null

  private val latitude: TextInputEditText?
    get() = view?.findViewById(R.id.latitude)

  private val longitude: TextInputEditText?
    get() = view?.findViewById(R.id.longitude)

  private val saveButton: Button?
    get() = view?.findViewById(R.id.button)

  private fun saveLocation() {
    val latitudeString = latitude!!.text.toString()
    val longitudeString = longitude!!.text.toString()
    if (latitudeString.isBlank() || longitudeString.isBlank()) return

    val latitudeValue = latitudeString.toDoubleOrNull() ?: return
    val longitudeValue = longitudeString.toDoubleOrNull() ?: return
    val location = Location("").apply {
      latitude = latitudeValue
      longitude = longitudeValue
    }

    val request = lzActivity?.api?.reverseGeocode(location.latitude, location.longitude)
        ?: return
    lzActivity?.connectionsManager?.enqueue(
        request,
        LocationToAddressGeocodingCallback(
            requireContext(),
            "add_coordinates_fav",
            location,
            object : LocationToAddressGeocodingCallback.ReverseGeocodingCompleteListener {
              // The geocoding reply can come back after the fragment is removed; the isAdded
              // checks stop it from replacing content or using requireContext on a detached
              // fragment.
              override fun onFinished(lae: LocationAcquiredFromGeocoding) {
                if (!isAdded) return
                val place = lae.place
                val fragment = PlaceEditionFragment.makeInstance(place)
                openNewContentFragment(fragment)
              }

              override fun onError() {
                if (!isAdded) return
                Toast.makeText(requireContext(), R.string.error_connection_lost, Toast.LENGTH_LONG).show()
              }

            })
    )
  }

  /**
   * Also writes the tapped coordinates into the fields as Double strings, such as 10.5 and -3.25,
   * which saveLocation later parses back.
   */
  private fun setLocationMarker(lng: LatLng, mapboxMap: MapboxMap) {
    val factory = MapboxAnnotationFactory().apply { setMap(mapboxMap) }
    factory.createMarker(
        MapmeLatLng(lng.latitude, lng.longitude),
        BitmapFactory.decodeResource(resources, R.drawable.ic_ubicacion_roja), // icon
        null)
        .addToMap(mapboxMap, requireContext())
    latitude!!.setText(lng.latitude.toString(), TextView.BufferType.EDITABLE)
    longitude!!.setText(lng.longitude.toString(), TextView.BufferType.EDITABLE)
  }

  override fun onCreate(bundle: Bundle?) {
    super.onCreate(bundle)
    setTitle("")
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View = inflater.inflate(R.layout.fragment_add_favourite_lat_lng, container, false)


  override fun onMapReady(mapboxMap: MapboxMap) {
    val context = context ?: return
    // The controller exists only after both the asynchronous URL lookup and the style load have
    // finished, so code reading mapController earlier sees null.
    storageRef.child(StyleUtils(context).mapStyleStorageRef()).downloadUrl.addOnSuccessListener { uri ->
      mapboxMap.setStyle(uri.toString(), object : Style.OnStyleLoaded {
        override fun onStyleLoaded(style: Style) {
          // If the view was destroyed before the style loaded, mapContainer is null here, the
          // controller stays null, and the calls below do nothing.
          mapController = mapContainer?.onStyleLoaded(mapboxMap)

          val activity = lzActivity ?: return
          mapController?.activateLocationUpdates(activity)
          activity.expService?.getLastLocation()?.let { mapController?.goToLocation(it) }
        }
      })
    }

    mapboxMap.addOnMapClickListener { lng ->
      setLocationMarker(lng, mapboxMap)
      // Returning true marks the tap as consumed by this listener.
      true
    }
  }

  override fun onResume() {
    super.onResume()

    // A map container is created and added once per view (onDestroyView drops it), so later
    // resumes reuse the one already in map_frame.
    if (mapContainer == null) {
      mapContainer = TilerMapContainer(requireContext())
      view?.findViewById<LinearLayout>(R.id.map_frame)?.addView(mapContainer)
      // Registers this fragment as the callback, so onMapReady runs once the new map is ready.
      mapContainer?.getMapAsync(this)
    }
    mapContainer?.onResume()
  }

  override fun onPause() {
    mapContainer?.onPause()
    super.onPause()
  }

  override fun onDestroyView() {
    // Location updates are stopped before the controller is dropped, so they do not continue after
    // the view is gone.
    mapController?.deactivateLocationUpdates()
    mapController = null
    mapContainer?.onDestroy()
    // Clearing the reference makes the next onResume build a fresh container for the new view.
    mapContainer = null
    super.onDestroyView()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    saveButton?.setOnClickListener { saveLocation() }
  }

  companion object {
    fun makeInstance(): AddFavouriteLatLngFragment = AddFavouriteLatLngFragment()
  }
}

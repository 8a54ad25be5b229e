/*
 * A frame layout that wraps a Mapbox map view together with a floor selector and a
 * current-location button, and forwards the host's lifecycle calls to the map view. Each
 * constructor inflates the layout, creates the map view without saved state and hides the floor
 * selector. The host calls getMapAsync and, once the style has loaded, passes the map to
 * onStyleLoaded. That method builds a TilerMapController over the map and both views, sets
 * gestures and the compass, and returns the controller. Touch dispatch stops ancestors from
 * intercepting gestures while a finger is down, so the map can be dragged inside scrolling
 * parents.
 */
package com.soldelio.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.Spinner
import com.soldelio.R
import com.soldelio.lib.FloorSelection
import com.soldelio.lib.TilerMapController
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import androidx.appcompat.content.res.AppCompatResources

class TilerMapContainer : FrameLayout {

    private var mapView: MapView? = null
    private var mapBox: MapboxMap? = null
    private var controller: TilerMapController? = null

    // Various views

    private val currentLocation: ImageButton
        get() = findViewById(R.id.current_location)

    /**
     * Looked up on every access rather than cached, so it is only valid after the constructor has
     * inflated the layout.
     */
    private val floorSelector: Spinner
        get() = findViewById(R.id.floor_selector)

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.map_tiler_container, this)

        mapView = findViewById<MapView>(R.id.mapView)
        // Passing null means no saved map state is restored.
        mapView?.onCreate(null)
        floorSelector.visibility = View.GONE
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.map_tiler_container, this)

        mapView = findViewById<MapView>(R.id.mapView)
        mapView?.onCreate(null)
        floorSelector.visibility = View.GONE

    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        inflate(context, R.layout.map_tiler_container, this)

        mapView = findViewById<MapView>(R.id.mapView)
        mapView?.onCreate(null)
        floorSelector.visibility = View.GONE
    }

    /**
     * Configures the new controller in a fixed sequence: base filters, then the All floor
     * selection, then the location component, then buttons. mapView must already be set by a
     * constructor.
     */
    private fun setUpController(mapboxMap: MapboxMap){
        controller = TilerMapController(context,
                mapboxMap,
                mapView!!,
                floorSelector,
                currentLocation)
        controller!!.setBaseFilters()
        controller!!.setFloorSelection(FloorSelection.All)
        controller!!.setLocationComponent()
        controller!!.setButtons()
    }

    /**
     * Stops the map before clearing the controller. The controller is null, and skipped, if no
     * style was ever loaded.
     */
    fun clear(){
        onStop()
        controller?.clear()
    }

    /**
     * Unlike onDestroy, this hides the view and destroys the map without clearing the controller.
     */
    fun destroyMap(){
        visibility = View.GONE
        mapView?.onDestroy()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        when(ev.action){

          MotionEvent.ACTION_DOWN -> {
              // On ACTION_DOWN, parents are told not to intercept, so drags reach the map.
              // ACTION_UP hands interception back to them.
              parent.requestDisallowInterceptTouchEvent(true)
          }

          MotionEvent.ACTION_UP -> {
              parent.requestDisallowInterceptTouchEvent(false)
          }
        }
        super.dispatchTouchEvent(ev)
        // Returns true whatever the children did, so this view keeps every touch sequence it
        // starts receiving.
        return true
    }

    fun getMapAsync(callback: OnMapReadyCallback){
        mapView?.getMapAsync(callback)
    }

    fun onDestroy(){
        clear()
        mapView?.onDestroy()
    }

    fun onLowMemory(){
        mapView?.onLowMemory()
    }

    fun onPause(){
        mapView?.onPause()
    }

    fun onResume(){
        mapView?.onResume()
    }

    fun onStop(){
        mapView?.onStop()
    }

    fun onStyleLoaded(mapboxMap : MapboxMap) : TilerMapController{
        mapBox = mapboxMap

        // Caps how far users can zoom in, at level 20.
        mapboxMap?.setMaxZoomPreference(20.0)

        setUpController(mapboxMap)

        // The margins are left, top, right, bottom, placing the compass 15 px in from the left and
        // bottom edges.
        mapboxMap.uiSettings.setCompassMargins(15, 0, 0, 15)
        mapboxMap.uiSettings.setZoomGesturesEnabled( true)
        mapboxMap.uiSettings.setScrollGesturesEnabled( true)
        mapboxMap.uiSettings.setRotateGesturesEnabled( true)
        mapboxMap.uiSettings.setCompassEnabled(true)
        AppCompatResources.getDrawable(context, R.drawable.compass_map)?.let { compass ->
            mapboxMap.uiSettings.setCompassImage( compass)
        }
        // Keeps the custom compass visible even when the map faces north.
        mapboxMap.uiSettings.setCompassFadeFacingNorth( false)

        // Not null here, because setUpController has just assigned it.
        return controller!!
    }

    companion object {
        /**
         * Relative paths of the light and dark style JSON files.
         */
        const val MAP_STYLE_LIGHT = "maps-styles/maptiler_style_light.json"
        const val MAP_STYLE_DARK = "maps-styles/maptiler_style_dark.json"
    }
}

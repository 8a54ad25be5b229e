/*
 * Checks the map section of a place's screen. Values seeded into the database set up a building's
 * floors and a room's floor, PlaceTestKit opens the place, and the tests poll the map view for its
 * floor selector, markers and style. One test checks that a room's marker is shown with its own
 * floor selected. Another checks that on a floor built over a base floor, the indoor rooms layer
 * keeps the public places of both floors. A third checks that with touch exploration on, the map
 * is not shown.
 */
package com.soldelio.place

import android.content.Context
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.widget.Spinner
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.layers.FillLayer
import com.soldelio.AppTest
import com.soldelio.R
import com.soldelio.TestKit
import com.soldelio.TestKit.idle
import com.soldelio.TestKit.keeps
import com.soldelio.TestKit.seed
import com.soldelio.TestKit.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PlaceMapTest : AppTest() {

    @Before
    fun storeMapStyle() = TestKit.storeMapStyle()

    @Test
    fun aRoomIsMarkedOnItsBuildingsMapOnItsOwnFloor() {
        // Floors keyed by name: keys "0", "1" read back from the database as a list, which the app does not take for floors.
        seed("lzPlace/museo-mar/innerFloors", mapOf(
            "planta-baja" to mapOf("index" to 0, "level" to 0, "name" to mapOf("default" to "Planta baja"), "reachableFromGPS" to true),
            "primera-planta" to mapOf("index" to 1, "level" to 1, "name" to mapOf("default" to "Primera planta"))))
        // The room's floor key, which the selector is expected to pick on its own.
        seed("lzPlace/museo-mar-barcos/inFloor", listOf("primera-planta"))
        val screen = PlaceTestKit.openPlace("museo-mar-barcos")
        val map = screen.findViewById<View>(R.id.map)

        val floors = waitFor("the floor selector") { map.findViewById<Spinner>(R.id.floor_selector)?.takeIf { it.isShown } }
        // Both floors are listed by their default names, the ground floor first.
        assertEquals(listOf("Planta baja", "Primera planta"),
            (0 until floors.adapter.count).map { floors.adapter.getItem(it).toString() })
        waitFor("the room's floor") { floors.selectedItem?.toString() == "Primera planta" }
        var markers: List<Marker> = emptyList()
        // getMapAsync hands the map over in a callback that writes markers, and the wait repeats
        // until a marker is present.
        waitFor("the room's marker") { map.findViewById<MapView>(R.id.mapView).getMapAsync { markers = it.markers }; markers.isNotEmpty() }
        // The single marker must sit exactly at the room's coordinates.
        assertEquals(listOf(39.47086 to -0.37572), markers.map { it.position.latitude to it.position.longitude })
    }

    @Test
    fun onAFloorBuiltOverABaseFloorTheIndoorMapShowsThePublicPlacesOfBoth() {
        seed("lzPlace/museo-mar/showIndoorMaps", true)
        seed("lzPlace/museo-mar/innerFloors", mapOf(
            "planta-baja" to mapOf("index" to 0, "level" to 0, "name" to mapOf("default" to "Planta baja"), "reachableFromGPS" to true),
            "primera-planta" to mapOf("index" to 1, "level" to 1, "name" to mapOf("default" to "Primera planta"), "baseFloor" to "planta-baja")))
        val map = PlaceTestKit.openPlace("museo-mar").findViewById<View>(R.id.map)
        val floors = waitFor("the floor selector") { map.findViewById<Spinner>(R.id.floor_selector)?.takeIf { it.isShown } }
        // The style's indoor layer of rooms, drawn floor by floor.
        var style: Style? = null
        waitFor("the map's style") { map.findViewById<MapView>(R.id.mapView).getMapAsync { style = it.style }; style }
        // The fill layer over source "indoor" is added before the floors are switched, and its
        // filter is read back afterwards.
        style!!.addLayer(FillLayer("indoor-rooms", "indoor"))
        // Selecting floor 0 and then floor 1, with idles between, makes the change to the upper
        // floor happen after the layer exists.
        floors.setSelection(0)
        idle()
        floors.setSelection(1)
        idle()

        // A point feature tagged with a floor key and public_place true, for keeps() to test
        // against the layer's filter.
        val room = { floor: String -> Feature.fromGeometry(Point.fromLngLat(-0.3758, 39.4708)).apply {
            addStringProperty("floor_key", floor); addBooleanProperty("public_place", true) } }
        val filter = style!!.getLayer("indoor-rooms")!!.filter
        // With the upper floor selected, rooms tagged with its own key and with its base floor's
        // key must both pass the filter.
        assertTrue(keeps(filter, room("primera-planta")))
        assertTrue(keeps(filter, room("planta-baja")))
    }

    @Test
    fun withAScreenReaderOnThereIsNoMap() {
        val accessibility = RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // The accessibility service and touch exploration are both switched on, as a screen reader
        // would have them.
        shadowOf(accessibility).setEnabled(true)
        shadowOf(accessibility).setTouchExplorationEnabled(true)

        val screen = PlaceTestKit.openPlace("museo-mar")
        assertFalse(screen.findViewById<View>(R.id.map).isShown)
    }
}

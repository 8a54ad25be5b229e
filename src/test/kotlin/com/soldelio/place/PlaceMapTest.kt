/*
 * Checks that a room's information screen shows its building's map with a floor selector and a
 * marker, and that with touch exploration on, no map is shown. storeMapStyle puts a minimal style,
 * version 8 with no sources or layers, in storage before each test, so the map has a style to
 * load. The floor test seeds the building's floors and the room's floor before openPlace launches
 * the app.
 */
package com.soldelio.place

import android.content.Context
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.widget.Spinner
import com.google.firebase.storage.FirebaseStorage
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.maps.MapView
import com.soldelio.AppTest
import com.soldelio.R
import com.soldelio.TestKit.seed
import com.soldelio.TestKit.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PlaceMapTest : AppTest() {

    /** The map style the app fetches from storage before it draws. */
    @Before
    fun storeMapStyle() {
        FirebaseStorage.getInstance().reference.child("maps-styles/maptiler_style_light.json")
            .putBytes("""{"version":8,"sources":{},"layers":[]}""".toByteArray())
    }

    @Test
    fun aRoomIsMarkedOnItsBuildingsMapOnItsOwnFloor() {
        // Floors keyed by name: keys "0", "1" read back from the database as a list, which the app does not take for floors.
        seed("lzPlace/museo-mar/innerFloors", mapOf(
            "planta-baja" to mapOf("index" to 0, "level" to 0, "name" to mapOf("default" to "Planta baja"), "reachableFromGPS" to true),
            "primera-planta" to mapOf("index" to 1, "level" to 1, "name" to mapOf("default" to "Primera planta"))))
        // The room names its floor by key, so the selector is expected to start on that floor
        // rather than on the one at index 0.
        seed("lzPlace/museo-mar-barcos/inFloor", listOf("primera-planta"))
        val screen = PlaceTestKit.openPlace("museo-mar-barcos")
        val map = screen.findViewById<View>(R.id.map)

        val floors = waitFor("the floor selector") { map.findViewById<Spinner>(R.id.floor_selector)?.takeIf { it.isShown } }
        assertEquals(listOf("Planta baja", "Primera planta"),
            (0 until floors.adapter.count).map { floors.adapter.getItem(it).toString() })
        waitFor("the room's floor") { floors.selectedItem?.toString() == "Primera planta" }
        var markers: List<Marker> = emptyList()
        // getMapAsync fills markers from a callback, so a marker set by one poll is seen by a
        // later one.
        waitFor("the room's marker") { map.findViewById<MapView>(R.id.mapView).getMapAsync { markers = it.markers }; markers.isNotEmpty() }
        // Exactly one marker is expected, at the room's coordinates.
        assertEquals(listOf(39.47086 to -0.37572), markers.map { it.position.latitude to it.position.longitude })
    }

    @Test
    fun withAScreenReaderOnThereIsNoMap() {
        val accessibility = RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // Both the accessibility flag and the touch exploration flag are set before launch, as a
        // screen reader reports them.
        shadowOf(accessibility).setEnabled(true)
        shadowOf(accessibility).setTouchExplorationEnabled(true)

        val screen = PlaceTestKit.openPlace("museo-mar")
        assertFalse(screen.findViewById<View>(R.id.map).isShown)
    }
}

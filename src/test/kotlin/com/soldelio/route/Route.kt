package com.soldelio.route

import android.app.Activity
import android.view.View
import android.widget.Button
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.soldelio.LaunchApp
import com.soldelio.R
import com.soldelio.TestKit
import com.soldelio.TestKit.locate
import com.soldelio.TestKit.top
import com.soldelio.TestKit.waitFor
import com.soldelio.TestKit.withText
import com.soldelio.lib.SoldelioApp
import com.soldelio.lib.routing.RoutingService
import com.soldelio.ui.FavouritesFragment
import com.soldelio.ui.PlaceInfoFragment
import com.soldelio.ui.routing.RoutingHolderActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Steps this package's tests share: from a favourite to its route, and what its map draws. */
object Route {
    /** The indices of the route's steps that the routing map's line layer [layer] draws, as the renderer filters them. */
    fun drawnSteps(routing: Activity, layer: String): List<Int> {
        var style: Style? = null
        waitFor("the route on the map") {
            routing.findViewById<MapView>(R.id.mapView).getMapAsync { style = it.style }
            style?.getLayer(layer)
        }
        val filter = style!!.getLayer(layer)!!.filter
        val features = (style!!.getSource("route") as GeoJsonSource).featureCollection.features()!!
        return features.filter { TestKit.keeps(filter, it) }.map { it.getNumberProperty("stepIndex").toInt() }
    }

    /**
     * From the favourites tab, the place's row; the place's information screen. The tab is tapped
     * again if the app rebuilds its tabs meanwhile (as it does once it knows the country).
     */
    fun openFavourite(main: Activity, title: String): PlaceInfoFragment = waitFor("the information of $title") {
        when (val top = top(main)) {
            is PlaceInfoFragment -> return@waitFor top.takeIf { it.view != null && it.place != null }
            is FavouritesFragment -> withText(top.view ?: return@waitFor null, title)
                ?.let { row -> generateSequence<View>(row) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick() }
            else -> {
                // Rebuilt tabs show exploration while the bar may still mark favourites: tapped again,
                // favourites would only be reselected.
                main.findViewById<View>(R.id.bottom_explore).performClick()
                main.findViewById<View>(R.id.bottom_fav).performClick()
            }
        }
        null
    }

    /** From the favourites tab, the favourite's information, then its route, as [walkFrom] gives it. */
    fun walkTo(main: Activity, favourite: String, lat: Double, lng: Double): Activity {
        locate(lat, lng)
        return walkFrom(openFavourite(main, favourite), lat, lng)
    }

    /**
     * From a place's information screen, the walk button; the routing screen once it shows the
     * route the server computed from the device's place, with its start button enabled. The routing
     * service is created when the screen starts it, as Android does, after the speech engine is up.
     */
    fun walkFrom(info: PlaceInfoFragment, lat: Double, lng: Double): Activity {
        info.requireView().findViewById<View>(R.id.directions_walk).performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(RoutingHolderActivity::class.java.name, intent.component?.className)
        waitFor("the speech engine") { (RuntimeEnvironment.getApplication() as SoldelioApp).appTTS?.textToSpeechInstance }
        LaunchApp.Starter.bindServices(RoutingService::class.java)
        val routing = Robolectric.buildActivity(RoutingHolderActivity::class.java, intent).setup().get()
        waitFor("the route preview") {
            locate(lat, lng)
            routing.findViewById<Button>(R.id.start_routing)?.takeIf { it.isEnabled && it.isShown }
        }
        return routing
    }
}

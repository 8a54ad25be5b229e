/*
 * Declares the callbacks that a routing view part receives: start and stop with a fragment and
 * bottom bar, route or preview setup from a Router and destination, location and step updates,
 * calibration results, and routing finishing.
 */
package com.soldelio.ui.routing

import android.location.Location
import android.view.View
import com.google.android.gms.maps.model.LatLng
import com.soldelio.data.routing.CalibrationResult
import com.soldelio.data.routing.RoutingStep
import com.soldelio.lib.routing.Router
import com.soldelio.ui.BaseLzFragment

interface RoutingComponent {
    fun hideCalibration()

    fun onCalibrating(result: CalibrationResult)

    fun onRoutingFinished()

    fun onLocation(location: Location)

    fun onStart(fragment: BaseLzFragment, bottomBar: View)

    fun setRoute(router: Router, destination: LatLng)

    fun setRoutePreview(router: Router, destination: LatLng)

    fun onStop()

    fun onStep(index: Int, step: RoutingStep, tolerance: Double?)
}

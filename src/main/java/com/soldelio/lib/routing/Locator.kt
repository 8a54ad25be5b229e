/*
 * Declares a locator's contract: an untyped result observable, a mutable tolerance, calibration
 * start and stop taking a Context, configuration, and start and stop. In config only the first
 * three parameters must be passed; the others default to null, false or zero.
 */
package com.soldelio.lib.routing

import android.content.Context
import android.location.Location
import com.soldelio.data.place.Place
import com.soldelio.data.routing.LzLocation
import com.soldelio.data.routing.RoutingStep
import io.reactivex.rxjava3.core.Observable

interface Locator {
    val gpsLocatorResultObservable: Observable<*>
    var tolerance: Double

    fun startCalibrating(context: Context)
    fun stopCalibrating()
    fun start()
    fun config(
        toLocation: List<Location>,
        startingLocation: LzLocation?,
        destination: Place?,
        routingSteps: List<RoutingStep>? = null,
        startInCalibrationMode: Boolean = false,
        calibrationThreshold: Double = 0.0,
        minProgressThreshold: Double = 0.0
    )
    fun stop()
}

/*
 * Defines the routing screen's presenter and view pair. The presenter holds the destination place
 * and is attached to a router together with location and readiness streams. It forwards
 * calibration and tracking requests to that router. The view receives each routing stage through
 * its own callback and also serves as a service connection.
 */
package com.soldelio.ui.routing

import android.content.ServiceConnection
import android.location.Location
import com.google.common.base.Optional
import com.soldelio.data.place.Place
import com.soldelio.data.routing.CalibrationResult
import com.soldelio.data.routing.RoutingStep
import com.soldelio.lib.mvp.BasePresenter
import com.soldelio.lib.routing.Router
import com.soldelio.ui.BaseFragmentHelper
import io.reactivex.rxjava3.core.Observable

interface RoutingContract {
  abstract class Presenter(view: RoutingContract.View) :
    BasePresenter<View>(view) {
    abstract fun getPlace(): Place?
    abstract fun setPlace(place: Place)

    /**
     * The place should be set before this call, because RoutingPresenter starts the router on
     * readiness only if a place is already set.
     */
    abstract fun attach(router: Router, locations: Observable<Location>, routerReady: Observable<Boolean>)

    abstract fun startCalibration()
    abstract fun startRouting()
    abstract fun getRoutingInstructions(): List<RoutingStep.Instruction>
  }

  interface View : BaseFragmentHelper.HelpedFragment, ServiceConnection {
    fun onPreCalibration()
    fun hideCalibration()
    fun onCalibrating(calibrationResult: CalibrationResult)
    fun setCurrentInstruction(instruction: RoutingStep.Instruction, router: Router)
    fun setNextInstruction(nextInstruction: Optional<RoutingStep.Instruction>)
    fun setRemainingDistance(meters: Int)
    fun setRemainingTime(seconds: Int)
    fun showRoutePreview(router: Router)
    fun starting()
    fun recalculating()
    fun onError(error: Throwable)
    /**
     * tolerance is passed through from the router's status unchanged and may be null.
     */
    fun onStep(index: Int, step: RoutingStep, tolerance: Double?)
    fun onStepUpdate(index: Int, step: RoutingStep, distance: Float)
    fun setRouter(router: Router)
    fun hideLoadingScreens()
    fun silenceAnnouncementsWhileRouting()
    fun finishRouting(routingStep: RoutingStep?)
    fun onLocation(location: Location)
  }
}

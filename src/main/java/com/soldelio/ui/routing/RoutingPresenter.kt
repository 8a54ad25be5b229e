/*
 * Connects a Router to the routing view. attach turns each router status into view calls and
 * forwards each location once a status exists. It also hands the router a sampled floor stream
 * along with the current place. The router starts when routerReady emits true, but only if a place
 * is set. detach disposes every subscription and forgets the place.
 */
package com.soldelio.ui.routing

import android.location.Location
import com.google.common.base.Optional
import com.soldelio.R
import com.soldelio.data.InnerFloor
import com.soldelio.data.place.Place
import com.soldelio.data.routing.RoutingStep
import com.soldelio.data.routing.RoutingStep.Instruction
import com.soldelio.data.routing.LzLocation
import com.soldelio.lib.SoldelioApp
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.NavigationHelper
import com.soldelio.lib.cache.LzCache
import com.soldelio.lib.routing.Router
import com.soldelio.lib.routing.Router.Status.*
import com.soldelio.lib.safeLet
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.kotlin.Observables
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber
import java.util.concurrent.TimeUnit

class RoutingPresenter(view: RoutingContract.View) : RoutingContract.Presenter(view) {
  /**
   * Set by attach. Until then, the request methods below do nothing and getRoutingInstructions
   * returns an empty list.
   */
  private var router: Router? = null

  private var place: Place? = null

  /**
   * Index of the step after the current one, recorded only when an IN_PROGRESS status has a
   * following step.
   */
  private var nextStep: Int? = null

  // Dependencies
  var observerScheduler: Scheduler = AndroidSchedulers.mainThread()
  /**
   * Public, so they can be replaced before attach, which reads them when it builds its
   * subscriptions.
   */
  var subscribeScheduler: Scheduler = AndroidSchedulers.mainThread()

  private var route: List<RoutingStep>? = null
  /**
   * Start the router
   */
  override fun attach(
    router: Router,
    locations: Observable<Location>,
    routerReady: Observable<Boolean>
  ) {
    this.router = router

    router.getRoutingStatusFeed()
      .observeOn(observerScheduler)
      .subscribeOn(subscribeScheduler)
      .distinctUntilChanged()
      .subscribeBy (
      onError = { error ->
        LzCountlyAnalytics.getInstance().recordThrowable(error)
      },
      onNext = {
        when (it) {
          is PREVIEWING -> {
            view.showRoutePreview(router)
          }
          is STARTED -> {
            view.setRouter(router)
            view.silenceAnnouncementsWhileRouting()
          }
          is IN_PROGRESS -> {
            val instruction = it.currentStepIndex
            val route = it.route
            this.route = route.steps

            view.setCurrentInstruction(route.steps[instruction].instruction, router)
            view.hideCalibration()
            // get next instruction, to be shown in the frontend
            var nextInstruction: Optional<Instruction> =
              if (instruction + 1 < 0 || instruction + 1 >= route.steps.size) {
                // end of route
                Optional.absent()
              } else {
                Timber.d(route.steps[instruction + 1].startLocation.toString())
                nextStep = instruction + 1
                val context = SoldelioApp.appContext
                if (context == null) {
                  Optional.absent()
                } else {
                  // The distance shown with the next instruction is the current step's length,
                  // that is, how far until the next maneuver.
                  val distanceString = NavigationHelper().distanceToString(
                    context,
                    route.steps[instruction].stepDistance.value,
                    false
                  )
                  Optional.of(Instruction(
                    context.getString(R.string.routing_instruction)
                      .format(distanceString,
                        route.steps[instruction + 1].instruction.let {
                          it.spanned
                        }
                      ),
                    // icon for next instruction
                    route.steps[instruction + 1].maneuver
                  ))
                }
              }
            view.setNextInstruction(nextInstruction)
            // remaining time
            view.setRemainingTime(route.secondsFrom(instruction).toInt())
            // remaining distance
            view.setRemainingDistance(route.metersFrom(instruction).toInt())
            view.onStep(instruction, route.steps[instruction], it.tolerance)
            view.hideLoadingScreens()
          }
          is FINISHED -> {
            view.finishRouting(it.lastStep)
          }
          is IN_PROGRESS_UPDATE -> {
            // Updates refresh only the current step and instruction, leaving the next instruction,
            // time and distance as IN_PROGRESS last set them.
            val instruction = it.stepIndex
            val route = it.route
            this.route = route.steps

            view.hideLoadingScreens()
            view.setCurrentInstruction(route.steps[instruction].instruction, router)

            view.onStep(instruction, route.steps[it.stepIndex], it.tolerance)
            view.onStepUpdate(instruction, route.steps[it.stepIndex], it.distance)
          }
          is RECALCULATING -> {
            view.recalculating()
          }
          is ON_ERROR -> {
            view.onError(it.error)
          }
          is CALIBRATING -> {
            view.onCalibrating(it.calibrationResult)
          }
          is PRE_CALIBRATING -> {
            view.onPreCalibration()
          }
          STARTING -> {
          }
        }
      }
    ).addTo(disposables)

    // combineLatest waits until both streams have emitted, so locations reach the view only after
    // the router's first status. That status is ignored.
    Observables.combineLatest(locations, router.getRoutingStatusFeed())
        .observeOn(observerScheduler)
        .subscribeOn(subscribeScheduler)
        .subscribe(
            { (location, _) ->
              view.onLocation(location)
            },
            { err -> LzCountlyAnalytics.getInstance().recordThrowable(err) }
        ).addTo(disposables)

    val floorStream = locations
      .observeOn(observerScheduler)
      .subscribeOn(subscribeScheduler)
      .sample(10L, TimeUnit.SECONDS, true)
      .flatMap {
        (it as? LzLocation)?.let { locz ->
          safeLet(locz.building, locz.floor) { building, floor ->
            LzCache.placeCache.get(building).map { placeItem ->
              if (placeItem.isPresent) {
                val b = placeItem.get()
                Optional.fromNullable(b.innerFloors[floor])
              } else {
                Optional.absent()
              }
            }
          }
        } ?: Observable.just(Optional.absent<InnerFloor>())
      }
      .share()

    // Receives the place as it stands now, which may be null.
    router.init(place,floorStream)
    routerReady.subscribe {
      if (it) {
        // Without a place the ready signal is only logged. The router starts only on a true
        // emission that arrives after setPlace.
        if(place != null) {
          Timber.d("router start")
          router.start()
        } else {
          Timber.d("router notify")

        }
      } else {
        Timber.d("Waiting router")
      }
    }.addTo(disposables)
  }

  override fun detach() {
    // Clears every subscription while leaving the container usable for a later attach.
    disposables.clear()
    place = null
  }

  override fun getPlace(): Place? {
    return place
  }

  override fun setPlace(place: Place) {
    this.place = place
  }

  override fun getRoutingInstructions() : List<Instruction>{
    return router?.getRouteInstructions() ?: listOf()
  }

  override fun startCalibration() {
    router?.startCalibration()
  }

  override fun startRouting() {
    router?.startTracking()
  }

}

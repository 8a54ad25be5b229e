/*
 * Drives a tour through TourControllerState values. Each public action either asks the current
 * state for its successor or sets a state directly. The observable delegate clears the old state's
 * disposables before applying the new state to this controller. start() loads the tour and chooses
 * Starting for guided mode or a first step otherwise. listenForMessagePoints turns the shared
 * message point stream into a Single for the next allowed point.
 */
package com.soldelio.lib

import com.soldelio.data.web.MessagePoint
import com.soldelio.data.web.Tour
import com.soldelio.ui.TourContainerFragment

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

import java.util.concurrent.TimeUnit

import kotlin.properties.Delegates

class TourController(val tour: Tour, var tourMode: TourMode, val tourFragmentContainer: TourContainerFragment, val messagePointsStream: Observable<MessagePoint>, val selectedStepIndex: Int?) {
    private val tourLoader = TourLoader()
    private var lastVisitedMessagePoint: MessagePoint? = null

    /**
     * Delegates.observable fires after the value is stored, so state already returns the new value
     * inside apply. Old subscriptions are cleared first, so they cannot react to the new state.
     */
    var state: TourControllerState by Delegates.observable<TourControllerState>(
            TourControllerState.Initializing) {prop, old, new ->
        old.compositeDisposable.clear()
        new.apply(this)
    }

    fun retryOnTourLost() {
        state = state.stateForLostTourRetry()
    }

    fun confirmTransition() {
        state = state.stateForConfirmedTransition()
    }

    fun rejectTransition() {
        state = state.stateForRejectedTransition()
    }

    fun setStep(index: Int) {
        state = TourControllerState.OnStep(index)
    }

    fun stepForwards() {
        state = state.stateForForwardsStep(tour)
    }

    fun stepBackwards() {
        state = state.stateForBackwardsStep(tour)
    }

    fun exitTour() {
        state = TourControllerState.Finished
    }

    /**
     * The state changes only if the loader delivers a present tour; otherwise it stays
     * Initializing. If no step has a valid place, the result is Finished.
     */
    fun start() {
        tourLoader.loadTour(tour, { tourOpt ->
            if (tourOpt.isPresent) {
                state = when (tourMode) {
                    TourMode.GUIDED -> TourControllerState.Starting
                    else -> {
                        tour?.stepsWithValidPlaces?.firstOrNull()?.let {
                            if (selectedStepIndex != null) {
                                // selectedStepIndex indexes stepsWithValidPlaces, not step
                                // numbers. For example, 1 picks the second valid step and uses its
                                // own stepIndex. An index out of range throws.
                                TourControllerState.OnStep(tour?.stepsWithValidPlaces?.get(selectedStepIndex)!!.stepIndex, isFirstStep =  true)
                            } else {
                                TourControllerState.OnStep(it.stepIndex)
                            }

                        } ?: TourControllerState.Finished
                    }
                }
            }
        })
    }

    /**
     * Switches to MANUAL only when a valid step exists; otherwise the tour finishes and the mode
     * is left as it was.
     */
    fun startManualTour() {
        tour?.stepsWithValidPlaces?.firstOrNull()?.let {
            tourMode = TourMode.MANUAL
            state = TourControllerState.OnStep(it.stepIndex)
        } ?: run {
            state = TourControllerState.Finished
        }

    }

    /**
     * Emits the first point whose non-null id is in messagePoints and differs from the last one
     * accepted. For example, with ids [a, b] and a last visited, the stream a, a, b yields b. The
     * filter records accepted points, so the same point is not returned twice in a row. A timeout
     * or a stream that completes without a match ends in an error.
     */
    fun listenForMessagePoints(messagePoints: List<MessagePoint>, timeoutMillis: Long = Long.MAX_VALUE): Single<MessagePoint> {
        return messagePointsStream
                .filter({
                    val msgPoint = it
                    val valid = msgPoint.id != null && (lastVisitedMessagePoint?.id != msgPoint.id)
                            && messagePoints.map{ it.id }.contains(msgPoint.id)
                    if (valid) {
                        lastVisitedMessagePoint = msgPoint
                    }
                    valid
                })
                .timeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .take(1)
                .singleOrError()

    }

}

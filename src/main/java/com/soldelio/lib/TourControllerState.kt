/*
 * Each state drives the tour screen: apply gives the state a fresh compositeDisposable and then
 * runs onApply, which updates tourFragmentContainer and may subscribe to message-point waits that
 * later assign controller.state themselves. The stateFor* methods have no side effects and only
 * answer which state follows a user action; by default each returns the same state, so an action a
 * state does not handle changes nothing. Progress runs through stepsWithValidPlaces: Starting to
 * OnStep, OnStep to Transition, Transition to OnStep or Lost, Lost back to Transition, and any
 * missing step or the end to Finished.
 */
package com.soldelio.lib

import com.soldelio.R
import com.soldelio.data.web.Tour
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.util.concurrent.TimeUnit

/**
 * States of a tour. Each state shows itself on the tour screen when applied, and says which state
 * follows each user action. In guided mode the controller moves on by itself when the user reaches
 * the message point of the next step.
 */
sealed class TourControllerState {
    /**
     * Replaced on every apply, so a reused object state such as Starting gets a new container each
     * time; the previous container is not disposed in this class.
     */
    var compositeDisposable = CompositeDisposable()
        private set

    fun apply(controller: TourController) {
        // Must run before onApply, because onApply and awaitArrival add their subscriptions to
        // this container.
        compositeDisposable = CompositeDisposable()
        onApply(controller)
    }

    protected abstract fun onApply(controller: TourController)

    open fun stateForForwardsStep(tour: Tour): TourControllerState = this
    open fun stateForBackwardsStep(tour: Tour): TourControllerState = this
    open fun stateForConfirmedTransition(): TourControllerState = this
    open fun stateForRejectedTransition(): TourControllerState = this
    open fun stateForLostTourRetry(): TourControllerState = this

    /**
     * In guided mode, moves to the given step once its message point is reached, or to Lost when it
     * is not reached within the timeout.
     */
    protected fun awaitArrival(controller: TourController, fromStepIndex: Int, toStepIndex: Int, timeoutMillis: Long = Long.MAX_VALUE) {
        // Outside guided mode no wait is set up, so nothing here advances the tour on its own.
        if (controller.tourMode != TourMode.GUIDED) return
        // Returns without waiting when toStepIndex is past the list or that step has no message
        // point.
        val target = controller.tour.steps.getOrNull(toStepIndex)?.messagePoint ?: return
        // Success jumps to OnStep(toStepIndex); any error becomes Lost with both indices kept, so
        // Lost can rebuild the same Transition. observeOn makes the state change happen on the
        // main thread.
        controller.listenForMessagePoints(listOf(target), timeoutMillis)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = { controller.state = OnStep(toStepIndex) },
                onError = { controller.state = Lost(fromStepIndex, toStepIndex) }
            ).addTo(compositeDisposable)
    }

    object Initializing : TourControllerState() {
        override fun onApply(controller: TourController) {}
    }

    /**
     * Guided tour waiting for the user to reach the first step.
     */
    object Starting : TourControllerState() {
        override fun onApply(controller: TourController) {
            controller.tourFragmentContainer.showStartingState()
            // With no valid step nothing is awaited and the starting view stays; a forwards step
            // then goes straight to Finished.
            val first = controller.tour.stepsWithValidPlaces.firstOrNull() ?: return
            // Unlike awaitArrival, this wait does not check tourMode and passes no timeout, and an
            // error is only recorded, leaving the state at Starting.
            controller.listenForMessagePoints(listOf(first.messagePoint))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onSuccess = { controller.state = OnStep(first.stepIndex, isFirstStep = true) },
                    onError = { LzCountlyAnalytics.getInstance().recordThrowable(it) }
                ).addTo(compositeDisposable)
        }

        override fun stateForForwardsStep(tour: Tour): TourControllerState =
            tour.stepsWithValidPlaces.firstOrNull()?.let { OnStep(it.stepIndex, isFirstStep = true) } ?: Finished
    }

    /**
     * Showing the place of a step.
     */
    class OnStep(val stepIndex: Int, val isFirstStep: Boolean = false) : TourControllerState() {
        override fun onApply(controller: TourController) {
            val tour = controller.tour
            val place = tour.steps.getOrNull(stepIndex)?.messagePoint?.place
            // A step index with no message point or place ends the tour rather than showing
            // nothing.
            if (place == null) {
                controller.state = Finished
                return
            }
            controller.tourFragmentContainer.showPlace(place, stepIndex)
            // On the last valid step there is no next step, so no wait starts and only a forwards
            // step, to Finished, moves on.
            nextStep(tour, stepIndex)?.let { awaitArrival(controller, stepIndex, it) }
        }

        /**
         * Forwards always passes through Transition so the instruction is shown; with valid steps
         * 0, 2 and 5, step 2 gives Transition(2, 5) and step 5 gives Finished.
         */
        override fun stateForForwardsStep(tour: Tour): TourControllerState =
            nextStep(tour, stepIndex)?.let { Transition(stepIndex, it) } ?: Finished

        /**
         * Picks the nearest earlier step with a valid place; on the first one it returns a fresh
         * OnStep for the same step, keeping isFirstStep.
         */
        override fun stateForBackwardsStep(tour: Tour): TourControllerState =
            tour.stepsWithValidPlaces.lastOrNull { it.stepIndex < stepIndex }?.let { OnStep(it.stepIndex) }
                ?: OnStep(stepIndex, isFirstStep)
    }

    /**
     * Telling the user how to reach the next step, then waiting until the user gets there or
     * confirms the jump.
     */
    class Transition(val fromStepIndex: Int, val toStepIndex: Int) : TourControllerState() {
        override fun onApply(controller: TourController) {
            val tour = controller.tour
            val fromPoint = tour.steps.getOrNull(fromStepIndex)?.messagePoint
            val toPoint = tour.steps.getOrNull(toStepIndex)?.messagePoint
            // Uses this arc's nextPointMessage when it is not blank, otherwise the generic
            // instruction string with the target place's name, or an empty name when the place is
            // unknown.
            val instruction = tour.arcs.firstOrNull { it.from == fromPoint?.id && it.to == toPoint?.id }
                ?.nextPointMessage?.toString()?.takeIf { it.isNotBlank() }
                ?: controller.tourFragmentContainer.getString(
                    R.string.tour_next_step_instruction, toPoint?.place?.name ?: ""
                )
            // The arrival wait only starts once showNextStepInstruction emits, and passes
            // LOST_TIMEOUT_MS (five minutes) as its timeout; tour.steps.size is the step total
            // shown.
            controller.tourFragmentContainer
                .showNextStepInstruction(instruction, toStepIndex, tour.steps.size)
                .subscribe { awaitArrival(controller, fromStepIndex, toStepIndex, LOST_TIMEOUT_MS) }
                .addTo(compositeDisposable)
        }

        override fun stateForConfirmedTransition(): TourControllerState = OnStep(toStepIndex)

        /**
         * Rejecting returns to the step just left, except when the target index is 1, which ends
         * the tour.
         */
        override fun stateForRejectedTransition(): TourControllerState =
            if (toStepIndex == 1) Finished else OnStep(fromStepIndex)
    }

    /**
     * The next step was not reached in time.
     */
    class Lost(val fromStepIndex: Int, val toStepIndex: Int) : TourControllerState() {
        override fun onApply(controller: TourController) {
            controller.tourFragmentContainer.showTourLost()
        }

        /**
         * Retry shows the instruction again and starts a new timed wait for the same pair of
         * steps.
         */
        override fun stateForLostTourRetry(): TourControllerState = Transition(fromStepIndex, toStepIndex)
    }

    object Finished : TourControllerState() {
        override fun onApply(controller: TourController) {
            // Dialogs are cleared even when activity is null and there is nothing to finish.
            controller.tourFragmentContainer.clearDialogs()
            controller.tourFragmentContainer.activity?.finish()
        }
    }

    companion object {
        private val LOST_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(5)

        /**
         * Steps without a valid place are skipped; null means stepIndex is at or past the last
         * valid step.
         */
        private fun nextStep(tour: Tour, stepIndex: Int): Int? =
            tour.stepsWithValidPlaces.firstOrNull { it.stepIndex > stepIndex }?.stepIndex
    }
}

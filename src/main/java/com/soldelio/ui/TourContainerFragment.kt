/*
 * A fragment that hosts a running tour. It rebuilds the tour, the tour mode and the start step
 * from its arguments. It then asks the hosting activity for a stream of message points, and only
 * when that stream arrives does it create and start a TourController. The controller drives the
 * screen back through the show methods. Each show method first dismisses any open dialog, then
 * shows a start dialog, a place page, a lost-tour dialog or a next-step instruction, each found
 * again later by its fragment tag. The step and transition methods pass user actions to the
 * controller, so they need the controller to exist first.
 */
package com.soldelio.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.soldelio.R
import com.soldelio.data.place.Place
import com.soldelio.data.web.MessagePoint
import com.soldelio.data.web.Tour
import com.soldelio.lib.TourController
import com.soldelio.lib.TourMode
import com.soldelio.lib.beacons.MessagePointStreamListener
import org.parceler.Parcels
import io.reactivex.rxjava3.subjects.CompletableSubject
import io.reactivex.rxjava3.core.Observable

/**
 * Argument key for the start step. It is absent when makeInstance gets null, and then getInt
 * returns 0.
 */
const val STEP_INDEX = "STEP_INDEX"

class TourContainerFragment : BaseLzFragment() {

    /**
     * Assigned only inside the message-point stream callback. Any forwarding method called earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var tourController: TourController

    /**
     * Resolved by tag on every access. It is null while no place fragment has been added.
     */
    val currentPlaceFragment: PlaceInfoFragment?
        get() = childFragmentManager.findFragmentByTag(CURRENT_PLACE_FRAGMENT) as PlaceInfoFragment?

    val tourStartDialog: DialogFragment?
        get() = childFragmentManager.findFragmentByTag(TOUR_START_DIALOG) as DialogFragment?

    val nextInstructionDialog: DialogFragment?
        get() = childFragmentManager.findFragmentByTag(NEXT_INSTRUCTION_DIALOG) as DialogFragment?

    val tourLostDialog: DialogFragment?
        get() = childFragmentManager.findFragmentByTag(TOUR_LOST_DIALOG) as DialogFragment?


    // MARK: Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments
        // Both the tour and the mode must be present; otherwise the fragment removes itself and no
        // controller is created.
        if(args != null && args.containsKey(ARGS_TOUR) &&
                args.containsKey(ARGS_TOUR_MODE)){

            // Parcels.unwrap returns the wrapped object, which is then cast. A different type
            // stored under the key throws ClassCastException.
            val tour = Parcels.unwrap<Any>(args.getParcelable(ARGS_TOUR)) as Tour
            val tourMode = Parcels.unwrap<Any>(args.getParcelable(ARGS_TOUR_MODE)) as TourMode
            val stepIndex = args.getInt(STEP_INDEX)

            // If lzActivity is null, no request is made and tourController stays uninitialised.
            lzActivity?.requestMessagePointStream(object : MessagePointStreamListener {
                override fun onMessagePointStreamObtained(messagePointStream: Observable<MessagePoint>) {
                    tourController = TourController(tour,
                                                    tourMode,
                                                    this@TourContainerFragment,
                                                    messagePointStream,
                                                    stepIndex)

                    tourController.start()
                }
            })
        }
        else popThis()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tour_container, container, false)
    }

    fun clearDialogs(){

        // childFragmentManager may only be used while the fragment is attached, so dismissal is
        // skipped when it is not added.
        if(isAdded) {
            tourStartDialog?.dismiss()
            nextInstructionDialog?.dismiss()
            tourLostDialog?.dismiss()
        }
    }

    fun stepBackwards(){
        tourController.stepBackwards()
    }

    fun stepForwards(){
        tourController.stepForwards()
    }

    fun rejectTransition(){
        tourController.rejectTransition()
    }

    fun confirmInstruction(){
        tourController.confirmTransition()
    }

    fun retryOnTourLost(){
        tourController.retryOnTourLost()
    }

    fun startManualTour(){
        tourController.startManualTour()
    }

    fun exitTour(){
        tourController.exitTour()
    }

    fun showStartingState(){
        clearDialogs()

        StartTourDialogFragment.makeInstance().show(childFragmentManager, TOUR_START_DIALOG)
    }

    fun showPlace(place : Place, stepIndex: Int){

        clearDialogs()

        // An existing place fragment is switched to the new place. Otherwise a new one is added
        // under CURRENT_PLACE_FRAGMENT, with its guided flag set from whether the mode is GUIDED.
        val currentPlaceFragment = this.currentPlaceFragment
        if(currentPlaceFragment != null)
            currentPlaceFragment.changePlaceTo(place, stepIndex)

        else
            childFragmentManager.beginTransaction().add(R.id.fragment_container,
                    PlaceInfoFragment.makeInstance(
                            place,
                            tourController.tour,
                        tourController.tourMode == TourMode.GUIDED,
                        stepIndex), CURRENT_PLACE_FRAGMENT).commit()
    }

    fun showTourLost(){
        clearDialogs()

        TourLostDialog.makeInstance().show(childFragmentManager, TOUR_LOST_DIALOG)
    }

    /**
     * Returns the dialog's completion subject, so the caller can wait until the instruction
     * announcement finishes.
     */
    fun showNextStepInstruction(instruction: String, currentStepIndex: Int, totalSteps: Int) : CompletableSubject {
        clearDialogs()

        val dialog = NextStepDialogFragment.makeInstance(instruction, currentStepIndex, totalSteps)
       dialog.show(childFragmentManager, NEXT_INSTRUCTION_DIALOG)

        return dialog.instructionAnnouncementCompletionSubject
    }
    
    companion object {
        const val ARGS_TOUR = "tour"
        const val ARGS_TOUR_MODE = "tourMode"

        const val TOUR_START_DIALOG = "TOUR_START_DIALOG"
        const val NEXT_INSTRUCTION_DIALOG = "NEXT_INSTRUCTION_DIALOG"
        /**
         * The tag string differs from the constant's name. Adds and lookups both use this
         * constant, so they stay consistent.
         */
        const val CURRENT_PLACE_FRAGMENT = "CURRENT_PLACE_DIALOG"
        const val TOUR_LOST_DIALOG = "TOUR_LOST_DIALOG"

        // You must provide a stepIndex if you want a non-original index
        fun makeInstance(tour: Tour, tourMode: TourMode, stepIndex: Int? = null): TourContainerFragment{
            // The returned fragment carries its setup in its arguments, which onCreate reads back.
            val frag = TourContainerFragment()
            frag.arguments = makeInstanceArguments(tour, tourMode, stepIndex)

            return frag
        }

        fun makeInstanceArguments(tour: Tour, tourMode: TourMode, stepIndex: Int? = null): Bundle {
            val args = Bundle()

            args.putParcelable(ARGS_TOUR, Parcels.wrap(tour))
            args.putParcelable(ARGS_TOUR_MODE, Parcels.wrap(tourMode))
            // The step index is stored only when given, so a null leaves onCreate reading the
            // default of 0.
            stepIndex?.let { args.putInt(STEP_INDEX, stepIndex) }

            return args
        }
    }
}

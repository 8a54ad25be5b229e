/*
 * Shows tour progress for the current place: a stepper over the tour's steps with valid places,
 * plus previous and next buttons that move the tour through PlaceInfoFragment. Without a tour the
 * whole view is hidden. baseFragment must be set before initialize, and the buttons are set up
 * only when the activity delivers an exploration scope.
 */
package com.soldelio.ui.infocomponent

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import com.badoualy.stepperindicator.StepperIndicator
import com.soldelio.R
import com.soldelio.data.place.Place
import com.soldelio.data.web.Tour
import com.soldelio.lib.FirebaseLoggingHelper
import com.soldelio.lib.exploration.ExplorationScopeListener
import com.soldelio.lib.exploration.scope.ExplorationScope
import com.soldelio.ui.BaseLzFragment
import com.soldelio.ui.PlaceInfoFragment

class TourControlsComponent(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs),
        PlaceInfoComponent
{
    override var baseFragment: BaseLzFragment? = null
    override var isProperty = false
    private val view: View = LayoutInflater.from(context).inflate(R.layout.tour_controls_item, this, true)
    internal val prevButton: ImageButton = view.findViewById(R.id.prev_tour_item)
    internal val nextButton: ImageButton = view.findViewById(R.id.next_tour_item)
    internal val firebaseLoggingHelper = FirebaseLoggingHelper(context)

    init
    {
        orientation = VERTICAL
    }

    override fun clear()
    {
        // Only the fragment reference is dropped; the button click listeners stay attached.
        baseFragment = null
    }

    override fun initialize(place: Place, tour: Tour?, closeToTour: Boolean, currentStep: Int)
    {
        if (tour == null)
        {
            visibility = View.GONE
            return
        }

        visibility = View.VISIBLE

        val tourStepper = view.findViewById<StepperIndicator>(R.id.tour_steps)
        // The count covers only steps with valid places, not every step of the tour.
        tourStepper.setStepCount(tour.stepsWithValidPlaces.count())
        // Maps currentStep, a stepIndex value, to its position in the filtered list. With
        // stepIndex values 0, 2, 5 and currentStep 5 the position is 2. With currentStep 3 no step
        // matches, so -1 becomes 0 and the stepper shows the first step.
        val stepPosition = tour.stepsWithValidPlaces
                .indexOfFirst { it.stepIndex == currentStep }
                .takeIf { it != -1 } ?: 0
        tourStepper.setCurrentStep(stepPosition)

        // If lzActivity is null, no scope is requested and the buttons keep their previous state.
        baseFragment!!.lzActivity?.requestExplorationScope(object : ExplorationScopeListener
        {
            override fun onExplorationScope(explorationScope: ExplorationScope)
            {
                // Near the tour, both navigation buttons are hidden.
                if (closeToTour)
                {
                    nextButton.visibility = View.GONE
                    prevButton.visibility = View.GONE
                }
                else
                {

                    // Get the prev and next places, if they exist.
                    val prevPlace = tour.stepsWithValidPlaces.getOrNull(stepPosition - 1)?.messagePoint?.place
                    // getOrNull returns null past either end, so at position 0 the lookup at -1
                    // leaves prevPlace null.
                    val nextPlace = tour.stepsWithValidPlaces.getOrNull(stepPosition + 1)?.messagePoint?.place

                    nextButton.visibility = View.VISIBLE
                    prevButton.visibility = View.VISIBLE

                    if (prevPlace == null)
                    {
                        // Alpha 0 hides the button but keeps its space in the layout, and removing
                        // the listener makes taps do nothing.
                        prevButton.alpha = 0F
                        prevButton.setOnClickListener(null)
                    }
                    else
                    {
                        prevButton.alpha = 1F
                        // The click needs baseFragment to be a PlaceInfoFragment, since it is cast
                        // before stepping the tour backwards.
                        prevButton.setOnClickListener {
                            if (isProperty)
                            {
                                firebaseLoggingHelper.logPropertyClick("go_to_previous_place",
                                        "place_id" to place.id!!)
                            }
                            (baseFragment as PlaceInfoFragment).stepTourBackwards()
                        }
                    }

                    if (nextPlace == null)
                    {
                        nextButton.alpha = 0F
                        nextButton.setOnClickListener(null)
                    }
                    else
                    {
                        nextButton.alpha = 1F
                        // Mirrors the previous button: logs for property places, then steps the
                        // tour forwards.
                        nextButton.setOnClickListener {
                            if (isProperty)
                            {
                                firebaseLoggingHelper.logPropertyClick("go_to_next_place",
                                        "place_id" to place.id!!)
                            }

                            (baseFragment as PlaceInfoFragment).stepTourForwards()
                        }
                    }
                }
            }
        })
    }
}

/*
 * Shows one schedule button for an event or a place, and hides itself when that item has no id or
 * an empty schedule. Each initialize call checks the item, sets visibility and rebinds the
 * button's click listener. A click builds a ScheduleByDayFragment for the id and passes it to
 * baseFragment, which the owner must set before any click. When isProperty is true, the click is
 * logged through firebaseLoggingHelper first. clear does nothing, so baseFragment stays set.
 */
package com.soldelio.ui.infocomponent

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.soldelio.R
import com.soldelio.data.place.Place
import com.soldelio.data.web.Event
import com.soldelio.data.web.Tour
import com.soldelio.lib.FirebaseLoggingHelper
import com.soldelio.ui.BaseLzFragment
import com.soldelio.ui.ScheduleByDayFragment

class ScheduleComponent(
        context: Context,
        attrs: AttributeSet) :
        LinearLayout(context, attrs),
        PlaceInfoComponent,
        EventInfoComponent {

    /**
     * With attachToRoot set to true, inflate adds the layout as a child of this LinearLayout and
     * returns this component, so findViewById searches the inflated children.
     */
    private val view = LayoutInflater.from(context).inflate(
            R.layout.schedule_button_item,
            this, true)

    var firebaseLoggingHelper = FirebaseLoggingHelper(context)

    override var isProperty = false
    override var baseFragment: BaseLzFragment? = null

    override fun initialize(
            event: Event
    ) {
        val schedule = event.schedule
        val id = event.id
        val scheduleButton = view.findViewById<Button>(R.id.see_schedule)

        // A missing id, a null schedule and an empty schedule all hide the component. For example,
        // an event with id "e1" and a schedule of zero entries ends up GONE with no click
        // listener.
        if (id != null && schedule != null && schedule.isNotEmpty()) {
            visibility = View.VISIBLE
            scheduleButton.setOnClickListener {
                // Both branches build the same fragment. isProperty only adds the analytics event
                // before it.
                val fragment =
                        if (isProperty) {
                            firebaseLoggingHelper.logPropertyClick(
                                    "open_schedule",
                                    "event_id" to event.id!!
                            )
                        ScheduleByDayFragment.makeInstanceForEvent(id)
                    } else
                        ScheduleByDayFragment.makeInstanceForEvent(id)
                // The !! throws if baseFragment is still null when the button is clicked.
                baseFragment!!.openNewContentFragment(fragment)
            }

        } else {
            // Removing the listener matters when the view is reinitialized with another item.
            // Otherwise a click could still open the previous item's schedule.
            scheduleButton.setOnClickListener(null)
            visibility = View.GONE
        }

    }

    override fun initialize(
            place: Place,
            tour: Tour?,
            isTour: Boolean,
            stepPosition: Int
    ) {

        // Same flow as the event overload, but keyed by the place id and logged as "place_id".
        val schedule = place.schedule
        val id = place.id
        val scheduleButton = view.findViewById<Button>(R.id.see_schedule)

        if (id != null && schedule != null && schedule.isNotEmpty()) {
            visibility = View.VISIBLE
            scheduleButton.setOnClickListener {
                val fragment =
                        if (isProperty) {
                            firebaseLoggingHelper.logPropertyClick(
                                    "open_schedule",
                                    "place_id" to place.id!!
                            )
                            ScheduleByDayFragment.makeInstanceForPlace(id)
                        } else
                            ScheduleByDayFragment.makeInstanceForPlace(id)
                baseFragment!!.openNewContentFragment(fragment)
            }

        } else {
            scheduleButton.setOnClickListener(null)
            visibility = View.GONE
        }

    }

    override fun clear() {
    }
}

/*
 * Shows a place's opening hours as a list row and, on click, opens a detail fragment for them.
 * initialize hides the row, fills the text, attaches the click handler, stores the decision in
 * shouldBeShown and reports to listener. showIfSuccessful then applies that decision. baseFragment
 * and listener must be assigned before initialize: the fragment is captured then, and the listener
 * is called from there.
 */
package com.soldelio.ui.infocomponent

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.soldelio.R
import com.soldelio.data.place.Place
import com.soldelio.data.web.Tour
import com.soldelio.lib.FirebaseLoggingHelper
import com.soldelio.ui.BaseLzFragment
import com.soldelio.ui.EventRelatedFragment
import com.soldelio.ui.OpeningHoursFragment

class OpeningHoursComponent(
    context: Context,
    attrs: AttributeSet,
) : ListItemComponent(context, attrs), LoadableComponent {

    override var baseFragment: BaseLzFragment? = null
    /**
     * This is decided in initialize but takes effect only in showIfSuccessful; the false default
     * keeps the row hidden.
     */
    override var shouldBeShown = false
    override var listener: OnComponentReadyListener? = null

    var firebaseLoggingHelper: FirebaseLoggingHelper = FirebaseLoggingHelper(context)

    init {
        icon.setImageResource(R.drawable.ic_event_black_48dp)
        icon.visibility = View.VISIBLE
        icon.setColorFilter(color)

        text1.setText(R.string.opening_hours)
        text3.visibility = View.GONE
    }

    override var isProperty = false

    override fun clear() {
        baseFragment = null
    }

    override fun initialize(
        place: Place,
        tour: Tour?,
        showMoreInfoButton: Boolean,
        initialTextLines: Int,
    ) {
        // The row stays hidden during loading, so the listener is notified while it is still GONE.
        visibility = View.GONE

        // Inside a tour the component reports ready but never shows, and no click handler is
        // attached.
        if (tour != null) {
            shouldBeShown = false
            listener?.onComponentReady(this)
            return
        }

        val openingHours = place.openingHours
        if (openingHours != null) {
            // A null daily string falls back to the closed text; the accessibility description
            // falls back to the same text on its own.
            text2.text =
                openingHours.dailyString ?: context.getString(R.string.closed)
            text2.contentDescription =
                openingHours.dailyContextString ?: context.getString(R.string.closed)

            // The fragment is captured now, not looked up again on click
            val baseFragment = baseFragment
            // eventId is null unless the fragment is an EventRelatedFragment.
            val eventId = (baseFragment as? EventRelatedFragment)?.eventId
            setOnClickListener {
                // If no fragment was set when initialize ran, clicks do nothing, even if one is
                // assigned later.
                if (baseFragment == null) return@setOnClickListener
                if (isProperty) {
                    // place.id!! throws on a property click when the place has no id.
                    firebaseLoggingHelper.logPropertyClick(
                        "open_opening_hours",
                        "place_id" to place.id!!
                    )
                }
                baseFragment.openNewContentFragment(
                    OpeningHoursFragment.makeInstance(openingHours, eventId)
                )
            }
        }
        // This is true exactly when the place has opening hours, matching the branch that filled
        // the text.
        shouldBeShown = openingHours != null
        listener?.onComponentReady(this)
    }

    override fun showIfSuccessful() {
        visibility = if (shouldBeShown) View.VISIBLE else View.GONE
    }
}

/*
 * Shows a block of descriptive text for a place or an event, and hides the whole view when there
 * is no text that is not blank.
 */
package com.soldelio.ui.infocomponent

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.soldelio.R
import com.soldelio.data.place.Place
import com.soldelio.data.web.Event
import com.soldelio.data.web.Tour
import com.soldelio.ui.BaseLzFragment

class DescriptionComponent(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), PlaceInfoComponent, EventInfoComponent {

    /**
     * Stacks the inflated description layout vertically inside this LinearLayout.
     */
    init {
        orientation = VERTICAL
    }

    private val view: View = LayoutInflater.from(context).inflate(R.layout.place_description_item, this, true)
    private val text: TextView = view.findViewById(R.id.text)
    override var baseFragment: BaseLzFragment? = null
    override var isProperty = false

    override fun initialize(place: Place, tour: Tour?, propertyFlag: Boolean, index: Int) {
        // A null user description becomes an empty string so that the blank check below also sends
        // it to the summary.
        var description: String? = place.userDescription ?: ""
        // For example, a user description of "  " trims to empty, so the place summary is shown
        // instead.
        if (description?.trim() == "") description = place.summary
        // The view stays visible only if the chosen text has a non-blank character; a null summary
        // hides it.
        visibility = if (description?.trim()?.isNotEmpty() == true) View.VISIBLE else View.GONE

        text.text = description
    }

    override fun initialize(event: Event) {
        val description = event.description?.toString()
        visibility = if (description?.trim()?.isNotEmpty() == true) View.VISIBLE else View.GONE
        text.text = description
    }

    /**
     * Only the fragment reference is dropped; the text stays as it is.
     */
    override fun clear() {
        baseFragment = null
    }
}

/*
 * Shows a tappable row for a place only when the host fragment implements LocationSimListener, and
 * a tap hands that place to the fragment's simulatePlace. Each initialize call hides the row first
 * and shows it again only once the listener is found.
 */
package com.soldelio.ui.locationsim

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.soldelio.R
import com.soldelio.data.place.Place
import com.soldelio.data.web.Tour
import com.soldelio.ui.BaseLzFragment
import com.soldelio.ui.infocomponent.PlaceInfoComponent

class LocationSimComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs), PlaceInfoComponent {

    /**
     * Must be set before initialize is called; if it is still null at that point, the row stays
     * hidden.
     */
    override var baseFragment: BaseLzFragment? = null
    override var isProperty = false

    private val view: View = LayoutInflater.from(context).inflate(R.layout.location_sim_item, this, true)
    /**
     * Assigned only in the same branch that installs the click handler, so the handler never reads
     * it unset.
     */
    private lateinit var simulationListener: LocationSimListener

    init {
        orientation = VERTICAL
    }

    override fun initialize(place: Place, tour: Tour?, showCalibration: Boolean, index: Int) {
        visibility = View.GONE
        if(baseFragment is LocationSimListener) {
            simulationListener = baseFragment as LocationSimListener
            view.setOnClickListener {
                simulationListener.simulatePlace(place)
            }
            visibility = View.VISIBLE
        }
    }

    interface LocationSimListener {
        fun simulatePlace(place: Place) {}
    }
    override fun clear() {}
}

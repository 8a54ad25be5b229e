/*
 * Builds a routing row that appears only for places shown outside a tour. Tapping it builds
 * RoutingFragment arguments for the place and starts RoutingHolderActivity with them.
 */
package com.soldelio.ui.infocomponent

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import com.soldelio.R
import com.soldelio.data.place.Place
import com.soldelio.data.web.Tour
import com.soldelio.ui.BaseLzFragment
import com.soldelio.ui.SingleBackstackFragmentActivity
import com.soldelio.ui.routing.RoutingFragment
import com.soldelio.ui.routing.RoutingHolderActivity

class RoutingInfoComponent(context: Context, attrs: AttributeSet) : ListItemComponent(context, attrs) {
    override var baseFragment: BaseLzFragment? = null

    override var isProperty: Boolean = false

    init {
        text1.setText(R.string.routing)
        text2.visibility = View.GONE
        icon.visibility = View.VISIBLE
        icon.setImageResource(R.drawable.ic_directions_black_48dp)
        icon.setColorFilter(color)
    }

    /**
     * Nothing to release; the click listener is replaced on the next initialize.
     */
    override fun clear() {}

    override fun initialize(place: Place, tour: Tour?, isProperty: Boolean, placeOrder: Int) {
        // A non-null tour hides the row and leaves any earlier click listener in place.
        if (tour != null) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            setOnClickListener {
                baseFragment?.let {
                    val arguments = RoutingFragment.makeArguments(place)

                    // This intent only carries the packed extras; the activity actually started is
                    // RoutingHolderActivity.
                    val intentCandidate = SingleBackstackFragmentActivity.makeIntent(context, RoutingFragment::class.java, arguments)
                    val intentCandidateBundle = intentCandidate.extras

                    val intent = Intent(it.context, RoutingHolderActivity::class.java)
                    if (intentCandidateBundle != null) {
                        intent.putExtras(intentCandidateBundle)
                    }
                    it.context?.startActivity(intent)
                }
            }
        }
    }

    companion object {
        val TAG = "RoutingInfoComponent"
    }
}

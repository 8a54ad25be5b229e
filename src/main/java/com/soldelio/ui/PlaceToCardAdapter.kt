/*
 * Fills one place card's text views and icon from a Place. display writes the name, a category or
 * indoor-navigation badge, the distance from the given location and a floor caption, and skips
 * each step whose view is null. The flags bitmask picks the naming fallback and the distance
 * layout. The context comes from the first non-null view. init requires at least one of the first
 * three text views.
 */
package com.soldelio.ui

import android.content.Context
import android.location.Location
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.soldelio.R
import com.soldelio.data.InnerFloor
import com.soldelio.data.place.Place
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.StyleUtils

/**
 * tv4 and parentInnerFloors default to null; the floor caption is shown only when both are given
 * and the place has a floor.
 */
internal class PlaceToCardAdapter @JvmOverloads constructor(
        private val tv1: TextView?, private val tv2:
    TextView?, private val tv3: TextView?, private var smallIcon:
    ImageView?, private val place: com.soldelio.data.place.Place,
    private val flags: Int = 0, private val tv4: TextView? = null,
    private val parentInnerFloors: InnerFloor.Dict? = null) {
    fun display(location: Location?) {
        val context = context
        var name = if (flags and USE_UNIQUE_NAME != 0) {
            place.name
        } else {
            place.name
        }
        var categoryName: String? = place.localizedCategory
        // When the name is empty or only spaces and CATEGORY_IS_FALLBACK_NAME is set, the category
        // becomes the title and is cleared, so the second line hides instead of repeating it.
        if (name.trim().length == 0 && flags and CATEGORY_IS_FALLBACK_NAME != 0) {
            name = place.localizedCategory
            categoryName = null
        }
        tv1?.text = name
        if (tv2 != null) {
            // Reset first, because only the beacon branch sets a background.
            tv2.setBackgroundResource(0)
            // Shown for beacon places, or for others with a non-blank category; for example, a
            // plain place with category "  " hides it.
            tv2.visibility = if (place.hasBeacons || categoryName != null && categoryName.trim().length > 0) View.VISIBLE else View.GONE
            if (place.hasBeacons) {
                val contrastText = StyleUtils(context).highContrastInnerNavigationText()
                val contrastBackground = StyleUtils(context).highContrastInnerNavigationBackground()
                val label = place.customCapabilitiesLabel?.toString()
                // A custom capabilities label replaces both the visible text and the spoken
                // description; otherwise two different string resources are used for each.
                tv2.text = if (label != null) label else context.getString(R.string.indoor_navigation)
                tv2.contentDescription = if (label != null) label else context.getString(R.string.with_indoor_navigation)
                tv2.setTextColor(contrastText)
                tv2.setBackgroundResource(contrastBackground)
                smallIcon?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.indoor_navigation))
                smallIcon?.setColorFilter(ContextCompat.getColor(context, R.color.lz_red))
                smallIcon?.visibility= View.VISIBLE
            } else {
                smallIcon?.visibility= View.GONE
                tv2.text = categoryName
                tv2.setTextColor(StyleUtils(context).highContrastPositiveColor())
            }
        }
        if (tv3 != null) {
            setTextForTextView3(context, location)
        }
        if (tv4 != null && parentInnerFloors != null && !place.inFloor.isEmpty()) {
            val floorLevelCaption = SoldelioUtils.getFloorText(parentInnerFloors, place.inFloor)
            tv4.visibility = View.VISIBLE
            tv4.text = floorLevelCaption
        }
    }

    /**
     * Checks tv1, tv2 and tv4 in that order. Reaching tv3!! means those three are null, and init
     * then guarantees tv3 is not.
     */
    private val context: Context
        get() {
            return if (tv1 != null) {
                tv1.context
            } else if (tv2 != null) {
                tv2.context
            } else if (tv4 != null) {
                tv4.context
            } else {
                tv3!!.context
            }
        }

    private fun setTextForTextView3(context: Context, location: Location?) {
        // Distance is hidden without a location, with an empty provider, or when the computed
        // distance is exactly 0.0.
        if (location == null || location.provider == "" || place.getDistance(location) == 0.0) {
            tv3!!.visibility = View.GONE
        } else {
            tv3!!.visibility = View.VISIBLE
            // The flag chooses the stacked layout. The pair's first value is the shown spannable
            // text, and its second is the content description.
            val p = SoldelioUtils.getDistancePair(context, place, location, flags and DISTANCE_AND_ORIENTATION_STACKED != 0)
            tv3.setText(p.first, TextView.BufferType.SPANNABLE)
            tv3.contentDescription = p.second
        }
    }

    companion object {
        /**
         * Bit flags meant to be combined with or; for example, CATEGORY_IS_FALLBACK_NAME or
         * DISTANCE_AND_ORIENTATION_STACKED gives 0x06, and each is tested with and against its own
         * bit.
         */
        const val USE_UNIQUE_NAME = 0x01
        const val CATEGORY_IS_FALLBACK_NAME = 0x02
        const val DISTANCE_AND_ORIENTATION_STACKED = 0x04
    }

    init {
        // tv4 is not counted, so a card with only a floor view is rejected here.
        if (tv1 == null && tv2 == null && tv3 == null) {
            throw IllegalArgumentException("At least one textview must be not null")
        }
    }
}

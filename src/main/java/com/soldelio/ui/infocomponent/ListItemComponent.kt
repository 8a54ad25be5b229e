/*
 * The base row for place info components: a 76 dp high, full-width row with three text lines, an
 * icon and an optional show-more chevron. All of these come from one inflated layout. The
 * constructor applies high-contrast text and background colours. Subclass init blocks run after it
 * and decide which parts to show and what they say, as EntrancesComponent does.
 */
package com.soldelio.ui.infocomponent

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.soldelio.R
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.StyleUtils
import kotlin.math.roundToInt

abstract class ListItemComponent(context: Context, attrs: AttributeSet) :
    RelativeLayout(context, attrs), PlaceInfoComponent {
    /**
     * Converts 76 dp to pixels, rounded to the nearest whole pixel.
     */
    private val layoutHeight = SoldelioUtils.convertDpToPixel(76f, context).roundToInt()
    /**
     * Inflates on first access. That happens in the text1 initializer just below, because property
     * initializers run in order, so every later lookup finds the inflated children.
     */
    private val view: View by lazy { LayoutInflater.from(context).inflate(R.layout.mergeable_list_item_3, this, true) }
    protected val text1: TextView = view.findViewById(R.id.text1)
    protected val text2Container: View = view.findViewById(R.id.text2_container)
    protected val text2: TextView = view.findViewById(R.id.text2)
    protected val text3: TextView = view.findViewById(R.id.text3)
    protected val icon: ImageView = view.findViewById(android.R.id.icon)
    /**
     * The accent colour that subclasses use to tint their icons.
     */
    protected val color: Int = ContextCompat.getColor(context, R.color.lz_red)
    protected val showMoreButton: ImageView = view.findViewById(R.id.show_more_icon)

    init {
        // The constructor replaces the layout params with a full-width row of the computed height.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, layoutHeight)
        text1.setTextColor(StyleUtils(context).highContrastPositiveColor())
        text2.setTextColor(StyleUtils(context).highContrastPositiveColor())
        text3.setTextColor(StyleUtils(context).highContrastPositiveColor())
        setBackgroundColor(StyleUtils(context).highContrastNegativeColor())
    }

    /**
     * The chevron stays hidden unless this is called. It gets an image, a contrast tint and a
     * spoken description for accessibility.
     */
    fun addShowMoreBtn() {
        showMoreButton.setImageResource(R.drawable.angle_right)
        showMoreButton.visibility = View.VISIBLE
        showMoreButton.setColorFilter(StyleUtils(context).highContrastGrayOrYellow())
        showMoreButton.contentDescription = context.getString(R.string.list_item_show_more)
    }
}

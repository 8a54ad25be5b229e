/*
 * Holds the views of one place row in a sticky-header sectioned list and passes clicks on the row
 * to optional listeners, together with the bound place and the row's layout position. The init
 * block looks up the subviews once and wires click handling only for listeners that were given.
 * The handlers read the mutable place field when a click happens, so clicks are ignored until a
 * place is assigned and again after clear(). clear() resets the row for reuse, and highlight()
 * fades the background from the highlight color back to the default.
 */
package com.soldelio.data.adapter

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.TransitionDrawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.soldelio.R
import com.soldelio.data.place.Place
import com.soldelio.lib.StyleUtils

import org.zakariya.stickyheaders.SectioningAdapter

class PlaceViewHolder(protected var container: View,
                                   protected var mListener: PlaceListClickListener? = null,
                                   protected var mLongClickListener: PlaceListLongClickListener? = null)
    : SectioningAdapter.ItemViewHolder(container) {

    interface PlaceListClickListener {
        fun listClicked(view: View, place: Place, pos: Int)
    }

    interface PlaceListLongClickListener {
        /**
         * Called when card is long clicked
         *
         * @param view The view that was long clicked
         */
        fun listLongClicked(view: View, place: Place, pos: Int)
    }


    protected val context: Context
        get() = container.context


    /**
     * Both colors are read once at construction from the container's context, so a theme change
     * after the holder is built is not reflected here.
     */
    protected val defaultColor: Int = StyleUtils(context).highContrastNegativeColor()
    val highlightColor: Int = StyleUtils(context).highContrastRedOrGray()
    /**
     * The place currently bound to this row; callers must assign it after binding, or the click
     * handlers have nothing to report.
     */
    var place: Place? = null
    var background: View
    var progressBar: ProgressBar
    var icon: ImageView
    var text1: TextView
    var text2: TextView
    var smallIcon: ImageView
    var text3: TextView
    var text4: TextView


    init {

        background = container.findViewById<View>(R.id.background)
        progressBar = container.findViewById<ProgressBar>(R.id.progress_bar)
        icon = container.findViewById<ImageView>(android.R.id.icon)
        text1 = container.findViewById<TextView>(R.id.text1)
        text2 = container.findViewById<TextView>(R.id.text2)
        smallIcon = container.findViewById<ImageView>(R.id.small_icon)
        text3 = container.findViewById<TextView>(R.id.text3)
        text4 = container.findViewById<TextView>(R.id.text4)

        // accessibility
        // If you don't set a listener, don't add clicks
        if (mListener == null) {
            // Without a click listener the row is marked non-clickable, so accessibility services
            // don't announce a tap action that would do nothing.
            container.isClickable = false

        }


        if (mListener != null) {
            // Clicked item on place list
            container.setOnClickListener { view ->
                val l = mListener
                // Copying the mutable properties into locals lets the null checks smart-cast them,
                // which Kotlin does not allow on var properties.
                val p = place
                if (l != null && p != null)
                    // layoutPosition is read when the click happens, so it gives the row's current
                    // position in the laid-out list rather than its position when bound.
                    l.listClicked(view, p, layoutPosition)
            }
        }

        if (mLongClickListener != null) {
            // Long clicked item on place list
            container.setOnLongClickListener {
                val p = place
                val l = mLongClickListener
                // Returning true consumes the long press, so no ordinary click follows; returning
                // false leaves the view's default handling in place.
                if (mListener != null && p != null) {
                    l!!.listLongClicked(it, p, layoutPosition)
                    true
                } else
                    false
            }
        }

    }

    /**
     * Hides the progress bar, restores the default backgrounds, blanks the text and content
     * descriptions of text1 to text3, and drops the bound place so later clicks are ignored.
     */
    fun clear() {
        progressBar.visibility = View.GONE
        background.setBackgroundColor(defaultColor)
        with(text1) {
            text = ""
            contentDescription = ""
        }
        with(text2) {
            text = ""
            contentDescription = ""
        }
        with(text3) {
            text = ""
            contentDescription = ""
        }
        container.setBackgroundColor(defaultColor)
        place = null
    }

    fun highlight() {
        // The first layer is the highlight and the second the default, so startTransition fades
        // from highlight to default over 1750 ms; the fade stays as the background until a color
        // is set on it again.
        val ins = arrayOf(ColorDrawable(highlightColor), ColorDrawable(defaultColor))
        val transition = TransitionDrawable(ins)
        background.background = transition
        transition.startTransition(1750)
    }

}

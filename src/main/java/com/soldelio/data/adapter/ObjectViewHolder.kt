/*
 * Holds the views of one list_item_3 row, looked up once by id, plus the item currently bound to
 * it in object. Adapters call clear(), then fill the views and set object. Click and long-click
 * handlers on the container report that object with the holder's layout position, and they do
 * nothing while object is null. Background colors come from StyleUtils, and highlight() marks a
 * selected row.
 */
package com.soldelio.data.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.R
import com.soldelio.lib.StyleUtils

/**
 * Hold 3 text elements and a container.
 *
 */
open class ObjectViewHolder @JvmOverloads constructor(
    /* the desired container for this 3 text elements */
    var container: View,
    protected var mListener: IlistClickListener? = null,
    protected var mLongClickListener: IlistLongClickListener? = null
) :
    RecyclerView.ViewHolder(container) {

    /**
     * Replaced in init by the StyleUtils value. clear() paints it directly as a color value, and
     * adapters may overwrite it.
     */
    var defaultColor: Int

    private val highlightColor: Int

    /**
     * The item bound to this row; clear() resets it to null, which blocks click callbacks until
     * the next bind.
     */
    var `object`: Any? = null
    protected var progressBar: ProgressBar
    /** type specific content */
    var icon: ImageView
    var text1: TextView
    var text2: TextView
    /** The container of text2. */
    var text2Container: View
    var text3: TextView
    protected val context: Context
        get() = container.context

    init {

        defaultColor = R.color.transparent

        defaultColor = StyleUtils(context).highContrastNegativeColor()
        highlightColor = StyleUtils(context).highContrastRedOrGray()

        progressBar = container.findViewById<View>(R.id.progress_bar) as ProgressBar
        icon = container.findViewById<View>(android.R.id.icon) as ImageView
        text1 = container.findViewById<View>(R.id.text1) as TextView
        text2 = container.findViewById<View>(R.id.text2) as TextView
        text2Container = container.findViewById(R.id.text2_container)
        text3 = container.findViewById<View>(R.id.text3) as TextView
        // Without a click listener the container is marked not clickable.
        if (mListener == null) {
            /* if there is no listener for this list, disable clicks */
            container.isClickable = false
        }
        if (mListener != null) {
            container.setOnClickListener { view ->
                if (mListener != null && `object` != null) {
                    mListener!!.listClicked(
                        view,
                        `object`,
                        layoutPosition
                    )
                }
            }
        }
        if (mLongClickListener != null) {
            // Returning false leaves the long press unconsumed.
            container.setOnLongClickListener { view ->
                if (mListener == null || `object` == null) {
                    return@setOnLongClickListener false
                }
                mLongClickListener!!.listLongClicked(view, `object`, layoutPosition)
                true
            }
        }
    }

    /**
     * Resets the row before reuse; the adapters call it at the start of each bind.
     */
    fun clear() {
        progressBar.visibility = View.GONE
        text1.text = ""
        text1.contentDescription = ""
        text2.text = ""
        text2.contentDescription = ""
        text3.text = ""
        text3.contentDescription = ""
        container.setBackgroundColor(defaultColor)
        `object` = null
    }

    /**
     * highlightColor goes through setBackgroundColor, so it is read as a color resource id.
     */
    fun highlight() {
        setBackgroundColor(highlightColor)
    }

    /**
     * Takes a color resource id and resolves it with no theme, whereas clear() uses defaultColor
     * as a ready color value.
     */
    fun setBackgroundColor(color: Int) {
        container.setBackgroundColor(context.resources.getColor(color, null /* theme */))
    }

    interface IlistClickListener {
        fun listClicked(view: View, item: Any?, position: Int)
    }

    interface IlistLongClickListener {
        fun listLongClicked(view: View, clicked: Any?, position: Int)
    }
}

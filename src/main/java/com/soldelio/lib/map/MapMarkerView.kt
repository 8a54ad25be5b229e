/*
 * Turns a marker's view into a bitmap: subclasses supply the view and a height in dp, and each
 * read of bitmap measures, lays out and draws that view afresh.
 */
package com.soldelio.lib.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

import com.soldelio.lib.weakReference

import com.soldelio.lib.SoldelioUtils

abstract class MapMarkerView(
		context: Context
) {
    // Held weakly so a marker does not keep its context alive
    private val context: Context? by weakReference(context)

    abstract val view: View
    abstract val desiredHeightDp: Float

    val bitmap: Bitmap get() {
        val bmp: Bitmap

        // Throws if the context has been collected, since the weak reference then yields null.
        val context: Context = this.context ?: throw IllegalStateException("MapMarkerView has leaked from context")
        val desiredHeightPixels = SoldelioUtils.convertDpToPixel(desiredHeightDp, context).toInt()
        val view: View = view

        // Width is unconstrained so the view picks its own, while height is forced to the
        // converted dp value.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(desiredHeightPixels, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)

        bmp = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        view.draw(canvas)
        return bmp
    }
}
